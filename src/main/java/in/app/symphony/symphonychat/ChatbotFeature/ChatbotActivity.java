/*
 * Runs a text exchange with a remote agent. Each user line is added to an in-memory list and sent
 * through AIDataService on a background AsyncTask. The agent's spoken reply is added when the task
 * finishes. The list backs an ArrayAdapter, so the conversation lasts only as long as the
 * activity.
 */
package in.app.symphony.symphonychat.ChatbotFeature;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import ai.api.AIConfiguration;
import ai.api.AIDataService;
import ai.api.AIServiceException;
import ai.api.model.AIRequest;
import ai.api.model.AIResponse;
import in.app.symphony.symphonychat.R;

/**
 * Chat with the music bot, a Dialogflow (api.ai) agent. The optional extras are "show", shown as
 * the bot's greeting, and "actual", sent to the bot first ("Hi" when missing). The service URL is
 * the system property symphony.chatbot.url, api.ai's own URL by default.
 */
public class ChatbotActivity extends AppCompatActivity {

    /**
     * Backing list of the adapter, changed only through addLine on the main thread.
     */
    private final List<String> mLines = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private AIDataService mAIDataService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatbot);

        // The access token comes from a string resource.
        AIConfiguration config = new AIConfiguration(getString(R.string.chatbot_access_token),
                AIConfiguration.SupportedLanguages.English);
        config.setServiceUrl(System.getProperty("symphony.chatbot.url", "https://api.api.ai/v1/"));
        mAIDataService = new AIDataService(config);

        ListView list = findViewById(R.id.chatbot_list);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mLines);
        list.setAdapter(mAdapter);

        final EditText messageView = findViewById(R.id.chatbot_message_view);
        Button sendBtn = findViewById(R.id.chatbot_send_btn);

        String show = getIntent().getStringExtra("show");
        if (show != null) {
            addLine("Bot: " + show);
        }
        String actual = getIntent().getStringExtra("actual");
        // The opening request goes out straight away, so its reply lands below any greeting added
        // just before.
        new BotRequestTask().execute(actual != null ? actual : "Hi");

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = messageView.getText().toString().trim();
                if (!message.isEmpty()) {
                    addLine("You: " + message);
                    messageView.setText("");
                    new BotRequestTask().execute(message);
                }
            }
        });
    }

    /**
     * Must run on the main thread because it notifies the adapter; every caller here does:
     * onCreate, the click handler and onPostExecute.
     */
    private void addLine(String line) {
        mLines.add(line);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * An inner class so it can reach mAIDataService and addLine; a new task is created for each
     * message because an AsyncTask instance runs only once.
     */
    class BotRequestTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // Runs off the main thread, since the request is a blocking network call.
                AIResponse response = mAIDataService.request(new AIRequest(params[0]));
                return response.getResult().getFulfillment().getSpeech();
            } catch (AIServiceException e) {
                // A null reply is shown as the error line.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String speech) {
            // Runs back on the main thread, where the reply or the fallback line is added.
            addLine(speech != null ? "Bot: " + speech : "Bot: Sorry, I could not reach the music bot.");
        }
    }
}
