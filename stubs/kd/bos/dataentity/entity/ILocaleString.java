// Stand-in for the platform's localized-text interface: a text for the current language (its toString).
package kd.bos.dataentity.entity;

import java.io.Serializable;

public interface ILocaleString extends Serializable {
}
