/*
 * A person's profile texts gathered by ExternalDataService (base info, highest education,
 * political status); each reader fills only its own properties.
 */
package kd.tdc.cadm.common.bo;

import java.io.Serializable;

/**
 * Plain holder: each property is a String that stays null until its setter is called. Nothing here
 * checks or converts values.
 */
public class CommissionPersonBo implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized forms compatible while the fields stay the same.
     */
    private static final long serialVersionUID = 5434195835962757595L;

    private String personName;
    private String personGender;
    private String nation;
    private String number;
    /**
     * The birthday is kept as text rather than a Date, in whatever form the reader supplies.
     */
    private String birthDay;
    private String highLeve;
    /**
     * Like every other property, this is left null when the reader that fills it is not used.
     */
    private String politic;

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getPersonGender() {
        return personGender;
    }

    public void setPersonGender(String personGender) {
        this.personGender = personGender;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    public String getHighLeve() {
        return highLeve;
    }

    public void setHighLeve(String highLeve) {
        this.highLeve = highLeve;
    }

    public String getPolitic() {
        return politic;
    }

    public void setPolitic(String politic) {
        this.politic = politic;
    }
}
