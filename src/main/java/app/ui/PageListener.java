package app.ui;

/**
 * The type of DisplayHelper.client, the page service's client.
 */
public interface PageListener {
}
