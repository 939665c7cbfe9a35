// Stand-in for the platform's language enum (the request's language).
package kd.bos.lang;

public enum Lang {
    zh_CN, zh_TW, en_US;

    public String getLangTag() {
        return name();
    }
}
