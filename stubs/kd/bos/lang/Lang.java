// Stand-in for the platform's language enum (the request's language).
package kd.bos.lang;

public enum Lang {
    zh_CN;

    public String getLangTag() {
        return name();
    }
}
