// Stand-in for the platform's localized text: one text (the current language's); toString gives it.
package kd.bos.dataentity.entity;

public class LocaleString implements ILocaleString {
    private static final long serialVersionUID = 1L;
    private final String value;

    public LocaleString(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
