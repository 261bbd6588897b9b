/*
 * Registers a FileProvider subclass under this package with no added behaviour.
 */
package in.app.symphony.symphonychat;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
