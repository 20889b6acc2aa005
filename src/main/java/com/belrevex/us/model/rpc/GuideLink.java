/*
 * Serializable holder for three String fields, party, travel and wedding; each is null until set
 * and is returned unchanged by its getter.
 */
package com.belrevex.us.model.rpc;

import java.io.Serializable;

public class GuideLink implements Serializable {
    private String party;
    private String travel;
    private String wedding;

    public void setParty(String party) {
        this.party = party;
    }

    public void setTravel(String travel) {
        this.travel = travel;
    }

    public void setWedding(String wedding) {
        this.wedding = wedding;
    }

    public String getParty() {
        return party;
    }

    public String getTravel() {
        return travel;
    }

    public String getWedding() {
        return wedding;
    }
}
