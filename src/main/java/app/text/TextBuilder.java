package app.text;

/** String building helper that the download and model code call. */
public final class TextBuilder {
    private TextBuilder() {
    }

    public static StringBuilder begin(String first) {
        return new StringBuilder(first);
    }
}
