/*
 * Plain holder of public string fields for one place, used for both embassies and pharmacies; even
 * the distance and coordinates are kept as strings.
 */
package syvaza.android.v1;

public class Embassy {

    public String embassyName;
    public String embassyAddress;
    public String embassyPhone;
    public String embassyDistance;
    public String embassyCity;
    public String embassyLat;
    public String embassyLong;
    public String cignaMember;
    public String medsureMember;
    public String mtiMember;
    public String bupaMember;

}
