package com.solrania.api.pricing;

import java.util.Collection;
import java.util.Map;

public interface DiscountConfig {

    String DEFAULT_CODE = "DEF";

    String WALK_IN_MODE = "win";
    String VLE_MODE = "vle";
    String VLE_WALK_IN_MODE = "vle_win";

    Boolean isEnabled();

    /**
     * Expected as "major.minor". The major part selects discount mode "1" or "2"; any other shape
     * disables discounts.
     */
    String getVersion();

    Collection<Integer> getExcludedCategories(String mode);

    Map<String, Map<Integer, Map<String, String>>> getDiscountingConstants();

    Collection<String> getModeDiscountCodes();

    DiscountParams getDiscountParams(String code, Integer category);

    String getDiscountParams(String defaultMode);
}
