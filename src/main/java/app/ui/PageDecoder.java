package app.ui;

/**
 * Shows one type of page from its data; registered with DisplayHelper.registerPage by page type.
 */
public interface PageDecoder {

  /**
   * The title of a page's data past its five-byte head; GsWrapMidlet.lookupPage matches targets
   * against it.
   */
  public String readTitle(byte[] data, int offset, int length);

  /**
   * Shows the page and returns once it has been answered.
   */
  public void jumpPage(int pageType, int pageId, int channel, byte[] data, int offset, int length);
}
