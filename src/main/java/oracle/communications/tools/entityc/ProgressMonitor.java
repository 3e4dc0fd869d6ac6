/*
 * Looks up a message pattern by id in a resource bundle for the default locale, fills in the
 * arguments with MessageFormat, and prints the result to standard output.
 */
package oracle.communications.tools.entityc;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class ProgressMonitor
{
	public void postMessage(String messageBundleId, String messageId, Object[] args) {
		ResourceBundle bundle = ResourceBundle.getBundle(messageBundleId, Locale.getDefault());
		String pattern = bundle.getString(messageId);
		System.out.println(MessageFormat.format(pattern, args));
	}
}
