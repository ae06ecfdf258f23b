/*
 * Dialog handler whose resetCache hook opens the stored URL through BrowserLauncher.
 */
package norterex;

class OpenUrlTask extends OptionHandler2 {

    final String	url;

    OpenUrlTask(String url)
    {
        this.url	= url;
    }

    @Override
    protected void resetCache()
    {
        BrowserLauncher.open(url);
    }

}
