package app.ui;

/**
 * The type of DisplayHelper.style, the page service's client.
 */
public interface PageListener {
}
