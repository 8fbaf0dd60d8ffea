/*
 * Converts between category constants, integer codes, display labels and drawable icons.
 * fromInteger maps an integer to a constant. ConsignmentCategoryData and ConsignmentCategoryIcon
 * take the constant's name() as a string and return its integer code or icon resource id, so a
 * constant can be turned into either with name(). Every lookup has a fallback: OTHR, 30 or the
 * globe icon. CAT is never produced from an integer and has no integer of its own.
 */
package com.solrania.tusker.model.enummanager;

import com.solrania.tusker.R;

public enum ConsignmentCategoryNew {

    /**
     * CAT, labelled Category, has no integer code; ConsignmentCategoryData("CAT") reaches the
     * default and returns 30.
     */
    CAT("Category"),
    AGRI("Agricultural Inputs"),
    AGRP("Agricultural Produce"),
    ARTC("Art & Craft"),
    CDCE("Consumer Durables - Electronics"),
    CDHA("Consumer Durables - Home Appliances"),
    CDFN("Consumer Durables - Furniture"),
    CONS("Construction Material"),
    DRSM("Fashion Material"),
    FEST("Festivals/Wedding"),
    FMCG("FMCG"),
    INDL("Machinery Parts"),
    PHARMA("Pharmaceuticals/Medicines"),
    ORET("Online Retailers"),
    OTHR("Others"),
    SOCL("Social Items"),
    SPFT("Sports & Fitness"),
    STNRY("Stationery"),
    MIXED("Mixed");
    /**
     * Human-readable label from the constructor argument; toString and value both expose it.
     */
    private String value;

    private ConsignmentCategoryNew(String s) {
        value = s;
    }

    /**
     * A null argument returns null. Every integer without a case, for example 2, 32 or 99, returns
     * OTHR, as does 30 itself. Example: fromInteger(4) gives PHARMA, and
     * ConsignmentCategoryData("PHARMA") returns 4, closing the round trip.
     */
    public static ConsignmentCategoryNew fromInteger(Integer value) {
        if (value == null) {
            return null;
        }
        switch (value) {
            case 30:
                return ConsignmentCategoryNew.OTHR;
            case 6:
                return ConsignmentCategoryNew.AGRI;
            case 8:
                return ConsignmentCategoryNew.AGRP;
            case 10:
                return ConsignmentCategoryNew.ARTC;
            case 12:
                return ConsignmentCategoryNew.CDCE;
            case 14:
                return ConsignmentCategoryNew.CDHA;
            case 16:
                return ConsignmentCategoryNew.CDFN;
            case 18:
                return ConsignmentCategoryNew.CONS;
            case 20:
                return ConsignmentCategoryNew.DRSM;
            case 22:
                return ConsignmentCategoryNew.FEST;
            case 24:
                return ConsignmentCategoryNew.FMCG;
            case 26:
                return ConsignmentCategoryNew.INDL;
            case 4:
                return ConsignmentCategoryNew.PHARMA;
            case 28:
                return ConsignmentCategoryNew.ORET;
            case 34:
                return ConsignmentCategoryNew.SOCL;
            case 36:
                return ConsignmentCategoryNew.SPFT;
            case 38:
                return ConsignmentCategoryNew.STNRY;
            case 100:
                return ConsignmentCategoryNew.MIXED;
            default:
                break;
        }
        return ConsignmentCategoryNew.OTHR;
    }

    @Override
    public String toString() {
        return value;
    }

    public String value() {
        return value;
    }

    /**
     * Works the same whichever constant it is called on, since only cat is read. Keys are constant
     * names: STNRY gives 38 and MIXED gives 100. Any other string, CAT included, returns 30.
     * Passing null throws NullPointerException from the String switch.
     */
    public Integer ConsignmentCategoryData(String cat) {
        switch (cat) {
            case "AGRI":
                return 6;
            case "AGRP":
                return 8;
            case "ARTC":
                return 10;
            case "CDCE":
                return 12;
            case "CDHA":
                return 14;
            case "CDFN":
                return 16;
            case "CONS":
                return 18;
            case "DRSM":
                return 20;
            case "FEST":
                return 22;
            case "FMCG":
                return 24;
            case "INDL":
                return 26;
            case "PHARMA":
                return 4;
            case "ORET":
                return 28;
            case "OTHR":
                return 30;
            case "SOCL":
                return 34;
            case "SPFT":
                return 36;
            case "STNRY":
                return 38;
            case "MIXED":
                return 100;
            default:
                break;

        }
        return 30;
    }

    /**
     * Uses the same code-string keys as ConsignmentCategoryData and returns an Android R.drawable
     * resource id. An unknown code or CAT gets globe, the same icon as OTHR, and a null cat throws
     * NullPointerException.
     */
    public Integer ConsignmentCategoryIcon(String cat) {
        switch (cat) {
            case "AGRI":
                return R.drawable.shield;
            case "AGRP":
                return R.drawable.pagelines;
            case "ARTC":
                return R.drawable.paint_brush;
            case "CDCE":
                return R.drawable.tv;
            case "CDHA":
                return R.drawable.home;
            case "CDFN":
                return R.drawable.bed;
            case "CONS":
                return R.drawable.chain;
            case "DRSM":
                return R.drawable.shopping_bag;
            case "FEST":
                return R.drawable.birthday_cake;
            case "FMCG":
                return R.drawable.shopping_basket;
            case "INDL":
                return R.drawable.wrench;
            case "PHARMA":
                return R.drawable.medkit;
            case "ORET":
                return R.drawable.amazon;
            case "OTHR":
                return R.drawable.globe;
            case "SOCL":
                return R.drawable.sun_o;
            case "SPFT":
                return R.drawable.bicycle;
            case "STNRY":
                return R.drawable.book;
            case "MIXED":
                return R.drawable.object_group;
            default:
                break;

        }
        return R.drawable.globe;
    }
}
