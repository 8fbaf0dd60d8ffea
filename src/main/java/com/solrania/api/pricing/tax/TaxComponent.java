/*
 * Holds a total tax plus a name-to-amount map of its parts, and Lombok builds equals, hashCode and
 * toString from both fields.
 */
package com.solrania.api.pricing.tax;

import java.util.HashMap;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public class TaxComponent {

    @Getter
    @Setter
    private Double tax;

    private Map<String, Double> taxComponents = new HashMap<>();

    public Map<String, Double> getComponents() {
        return taxComponents;
    }

    /**
     * Putting the same name again replaces its earlier amount.
     */
    public void setComponent(String name, Double value) {
        taxComponents.put(name, value);
    }
}
