/*
 * Plain data holder for one quiz question: the question text, an answer, a string-to-string option
 * map, media fields (preview URL, track image, a music URL) and a type string. Its public
 * no-argument constructor and getter/setter pairs fit the way Firebase Realtime Database maps
 * snapshots to objects, which needs an empty constructor.
 */
package in.app.symphony.symphonychat.Quiz_Feature;

import java.util.HashMap;

public class quiz {
    /**
     * option1 to option4 are set only by the eight-argument constructor and have no getters or
     * setters, so nothing outside this class can read them.
     */
    private String quiz_question, option1, option2, option3, option4, answer;
    private HashMap<String, String> option_list;
    private String preview_url;
    private String track_image;
    private String type;
    private String itunes_music_url;

    public String getItunes_music_url() {
        return itunes_music_url;
    }

    public void setItunes_music_url(String itunes_music_url) {
        this.itunes_music_url = itunes_music_url;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getType()
    {
        return this.type;
    }

    public void setPreview_url(String preview_url)   {
        this.preview_url = preview_url;
    }

    public void setTrack_image(String track_image)
    {
        this.track_image = track_image;
    }

    public String getTrack_image()
    {
        return this.track_image;
    }

    public String getPreview_url()
    {
        return this.preview_url;
    }

    public quiz() {
    }



    /**
     * Sets every field except type, preview_url and track_image, which stay null until their
     * setters are called.
     */
    public quiz(String quiz_question, String option1, String option2, String option3, String option4, String answer, HashMap<String, String> option_list, String itunes_music_url) {
        this.quiz_question = quiz_question;
        this.option1 = option1;
        this.option2 = option2;
        this.option3 = option3;
        this.option4 = option4;
        this.answer = answer;
        this.option_list = option_list;
        this.itunes_music_url = itunes_music_url;
    }



    public void setOption_list(HashMap<String, String> option_list) {
        this.option_list = option_list;
    }

    public String getQuiz_question() {
        return quiz_question;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setQuiz_question(String quiz_question) {
        this.quiz_question = quiz_question;
    }

    public HashMap<String, String> getOption_list() {
        return option_list;
    }

    public String getAnswer() {
        return answer;
    }
}
