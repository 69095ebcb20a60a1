package net.zensavan.htd.lib;

/**
 * <p>
 * interface for intent extra keys
 * </p>
 */
public interface IExtraKey {

    /**
     * Shared by HtdActivity, which writes these extras, and HtdImageActivity, which reads them.
     */
    public static final String EXTRA_KEY_CATALOG = "catalog";
    public static final String EXTRA_KEY_APP_KEY = "rapp key";

}
