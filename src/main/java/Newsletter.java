/*
 * Asks for an email address in a dialog and, unless cancelled or left at the placeholder,
 * subscribes it on a new thread by fetching a web address with the email URL-encoded. A result of
 * "1" in the reply counts as success, and either outcome is shown in a message dialog.
 */
import java.net.URLEncoder;
import javax.swing.JFrame;

// This class basically makes an asynchronous connection to the web server to
// register an email address.
public class Newsletter implements Runnable
{
  private String email;
  private JFrame parent;

  public static void show(JFrame parent)
  {
    Object email = SSOptionPane.showInputDialog(
      parent,
      "Welcome back to Lux!\n\n"
        + "Would you like to subscribe to the Maplewood Games Newsletter?\n\n"
        + "Every time a new version of Lux is released we'll send \n"
        + "you a short email. Any contests, promotions or beta tests \n"
        + "will also be announced on this list.\n\n"
        + "Your email address will never be given or sold to anyone.",
      "Maplewood Games Newsletter",
      0,
      null,
      null,
      "you@foo.com"
    );

    // The placeholder text counts as no answer, so nothing is sent unless the user typed something
    // else.
    if (email == null || "you@foo.com".equals(email))
      return;

    // The request runs on its own thread so the caller does not wait on the network.
    Thread t = new Thread(new Newsletter(email.toString(), parent));
    t.start();
  }

  private Newsletter(String email, JFrame parent)
  {
    this.email = email;
    this.parent = parent;
  }

  public void run()
  {
    try
    {
      String result = UrlFetcher.getURL("http://maplewood-games.example/news/auto.php?email=" + URLEncoder.encode(email, "UTF-8"));
      // Any other result, and any exception, falls through to the error dialog below.
      if ("1".equals(XML.extract("result", result)))
      {
        // A parent frame that is no longer active is dropped, so the dialog opens without an
        // owner.
        if (parent != null && !parent.isActive())
          parent = null;
        SSOptionPane.showMessageDialog(parent,
          "Your email address has been succesfully subscribed to the Maplewood Games Newsletter.");
        return;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    if (parent != null && !parent.isActive())
      parent = null;
    SSOptionPane.showMessageDialog(parent,
      "There was an error subscribing to the Maplewood Games Newsletter. "
        + "Maybe you are not connected to the internet.\n\n"
        + "You can subscribe later by using the link in the Online menu.");
  }
}
