/*
 * Maps consignment categories between three forms: an enum constant whose name is a short code, an
 * integer code, and a display label. It also picks a drawable icon for each code. fromInteger
 * turns an integer into a constant. ConsignmentCategoryData and ConsignmentCategoryIcon take the
 * code string, which is the constant's name(), and return the integer or the icon id. Unknown
 * input falls back to OTHR, to 30 or to the globe icon, and CAT has no integer code in either
 * direction.
 */
package com.solrania.tusker.model.enummanager;

import com.solrania.tusker.R;

public enum ConsignmentCategory {

    /**
     * CAT carries the label Category, but fromInteger never returns it, and
     * ConsignmentCategoryData("CAT") takes the default path to 30.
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
     * Display label, set once by the constructor and returned by both toString and value.
     */
    private  String value;

    private ConsignmentCategory(String s)
    {
        value = s;
    }

    /**
     * Null yields null, not OTHR. Any integer without a case, such as 7 or 32, falls through to
     * OTHR, the same constant that 30 gives. Example: fromInteger(24) returns FMCG, and
     * ConsignmentCategoryData("FMCG") gives 24 back.
     */
    public static ConsignmentCategory fromInteger(Integer value) {
        if (value == null) {
            return null;
        }
        switch(value) {
            case 30:
                return ConsignmentCategory.OTHR;
            case 6:
                return ConsignmentCategory.AGRI;
            case 8:
                return ConsignmentCategory.AGRP;
            case 10:
                return ConsignmentCategory.ARTC;
            case 12:
                return ConsignmentCategory.CDCE;
            case 14:
                return ConsignmentCategory.CDHA;
            case 16:
                return ConsignmentCategory.CDFN;
            case 18:
                return ConsignmentCategory.CONS;
            case 20:
                return ConsignmentCategory.DRSM;
            case 22:
                return ConsignmentCategory.FEST;
            case 24:
                return ConsignmentCategory.FMCG;
            case 26:
                return ConsignmentCategory.INDL;
            case 4:
                return ConsignmentCategory.PHARMA;
            case 28:
                return ConsignmentCategory.ORET;
            case 34:
                return ConsignmentCategory.SOCL;
            case 36:
                return ConsignmentCategory.SPFT;
            case 38:
                return ConsignmentCategory.STNRY;
            case 100:
                return ConsignmentCategory.MIXED;
            default:
                break;
        }
        return ConsignmentCategory.OTHR;
    }

    @Override
    public String toString() {
        return value;
    }
    public String value() {
        return value;
    }

    /**
     * Ignores the constant it is called on; the result depends only on cat, which must be a
     * constant name, such as PHARMA giving 4. Labels only work where they equal the name, as FMCG
     * does. Any unmatched string, CAT included, returns 30. A null cat throws
     * NullPointerException, because Java cannot switch on a null String.
     */
    public Integer ConsignmentCategoryData(String cat){
        switch(cat){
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
     * Keys on the same code strings as ConsignmentCategoryData and likewise ignores the receiving
     * constant. It returns an Android R.drawable resource id. Unmatched codes, CAT included, get
     * the globe icon that OTHR also uses, and a null cat throws NullPointerException.
     */
    public Integer ConsignmentCategoryIcon(String cat){
        switch(cat){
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
