/*
 * Models a document read from JSON through Gson. Its particulars are field-key to value pairs, and
 * its template defines, for each key, the name, description, priority and regex constraint.
 * validate walks the document's particulars and looks up each key in the template's particulars
 * map. It reports MISSING or INVALID entries as DocumentError objects, using getRegexValidator and
 * getFieldDescription as its lookups. @SerializedName ties each field to its JSON key, and @Expose
 * matters when Gson is configured to require that annotation.
 */
package com.solrania.tusker.model.view;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class Document {

  @Expose
  @SerializedName("id")
  public String documentID;

  @Expose
  @SerializedName("template_code")
  public String templateCode;

  @Expose
  @SerializedName("template")
  public DocumentTemplate documentTemplate;

  @Expose
  @SerializedName("particulars")
  private Map<String, String> documentParticularsMap;

  public Document() {
  }

  public String getDocumentID() {
    return documentID;
  }

  public DocumentTemplate getDocumentTemplate() {
    return documentTemplate;
  }

  public Map<String, String> getDocumentParticularsMap() {
    return documentParticularsMap;
  }

  /**
   * Returns an empty list, not null, when there is no template. Otherwise errors follow the
   * iteration order of the particulars map, with at most one error per key.
   */
  public List<DocumentError> validate() {

    List<DocumentError> errors = new ArrayList<>();

    if (documentTemplate == null) {
      return errors;
    }
    for (Map.Entry<String, String> entry : getDocumentParticularsMap().entrySet()) {
      String key = entry.getKey();
      String value = entry.getValue();

      DocumentTemplateParticulars documentTemplateParticulars =
          documentTemplate.templateParticularsMap.get(key);

      // A key the template does not define never yields an error: no priority check applies to it
      // and no regex is found for it, so this empty default never reaches an error.
      String fieldName = "";

      if (documentTemplateParticulars != null) {
        fieldName = documentTemplateParticulars.particularName.name;
      }

      // A null or empty value is reported as MISSING only when the template gives it priority 1.
      // Other priorities, such as 0 or 2, are skipped, and the value is never regex-checked.
      if ((value == null || value.isEmpty())) {
        if (documentTemplateParticulars != null && documentTemplateParticulars.particularPriority
            == 1) {
          errors.add(DocumentError.getInstance(fieldName, DocumentError.ErrorType.MISSING, null));
        }
        continue;
      }

      // Without a regex there is no format rule, so any non-empty value passes.
      String regex = getRegexValidator(key);
      if (regex == null || regex.isEmpty()) {
        continue;
      }

      // Pattern.matches requires the whole value to match. With the regex [0-9]{6}, "123456"
      // passes, while "1234567" and "12345a" are INVALID.
      if (!Pattern.matches(regex, value)) {
        // A non-empty template description becomes the error message; otherwise the message is
        // null.
        String msg = getFieldDescription(key);
        if (msg != null && !msg.isEmpty()) {
          errors.add(DocumentError.getInstance(fieldName, DocumentError.ErrorType.INVALID, msg));
        } else {
          errors.add(DocumentError.getInstance(fieldName, DocumentError.ErrorType.INVALID, null));
        }
      }
    }
    return errors;
  }

  /**
   * Returns null when the template, its particulars map or the key's entry is absent, and validate
   * treats that the same as an empty regex.
   */
  private String getRegexValidator(String key) {
    String regex = null;
    if (documentTemplate != null && documentTemplate.templateParticularsMap != null) {
      DocumentTemplateParticulars templateParticular =
          documentTemplate.templateParticularsMap.get(key);

      if (templateParticular != null) {
        regex = templateParticular.regexConstraint;
      }
    }
    return regex;
  }

  /**
   * Dereferences documentTemplate without a null check; validate calls this only after its own
   * template check. Returns the "en" description, or null when any level is missing.
   */
  private String getFieldDescription(String key) {
    if (documentTemplate.templateParticularsMap == null) {
      return null;
    }

    DocumentTemplateParticulars particular = documentTemplate.templateParticularsMap.get(key);

    if (particular == null) {
      return null;
    }

    if (particular.particularDescription != null) {
      return particular.particularDescription.description;
    } else {
      return null;
    }
  }

  public static class DocumentError {

    public String fieldName;
    public ErrorType errorType;
    public String errorMessage;

    public static DocumentError getInstance(String fieldName, ErrorType errorType,
                                            String errorMessage) {
      DocumentError documentError = new DocumentError();
      documentError.fieldName = fieldName;
      documentError.errorType = errorType;
      documentError.errorMessage = errorMessage;
      return documentError;
    }

    public enum ErrorType {
      MISSING, INVALID
    }
  }

  public class Instructions {

    @Expose
    @SerializedName("PARTNER")
    private PartnerInstruction partnerInstruction;

    public PartnerInstruction getPartnerInstruction() {
      return partnerInstruction;
    }
  }

  public class PartnerInstruction {
    @SerializedName("en")
    @Expose
    private List<LocalizedInstruction> en = null;

    public List<LocalizedInstruction> getEn() {
      return en;
    }

    public void setEn(List<LocalizedInstruction> en) {
      this.en = en;
    }
  }

  public class LocalizedInstruction {
    @SerializedName("instruction")
    @Expose
    private String instruction;

    public String getInstruction() {
      return instruction;
    }

    public void setInstruction(String instruction) {
      this.instruction = instruction;
    }
  }

  public class DocumentTemplate {

    @Expose
    @SerializedName("name")
    public Name templateName;

    @Expose
    @SerializedName("description")
    public Description templateDescription;

    @Expose
    @SerializedName("particulars")
    public Map<String, DocumentTemplateParticulars> templateParticularsMap;

    @Expose
    @SerializedName("priority")
    public int priority;

    @Expose
    @SerializedName("instructions")
    public Instructions instruction;

    @Expose
    @SerializedName("template_type")
    public String type;
  }

  public class DocumentTemplateParticulars {

    @Expose
    @SerializedName("name")
    public Name particularName;

    @Expose
    @SerializedName("description")
    public Description particularDescription;

    /**
     * validate treats exactly 1 as required. JSON without this key leaves the field at 0, which
     * counts as not required.
     */
    @Expose
    @SerializedName("priority")
    public int particularPriority;

    /**
     * Read by getRegexValidator; a null or empty value turns off the format check for this key.
     */
    @Expose
    @SerializedName("regex_constraint")
    public String regexConstraint;

    @Expose
    @SerializedName("type")
    public String particularType;

    @Expose
    @SerializedName("id")
    public String documentID;

    @Expose
    @SerializedName("consolidated_view")
    public boolean particularCosolidatedView;
  }

  public class Description {
    @SerializedName("en")
    public String description;
  }

  public class Name {
    @SerializedName("en")
    public String name;
  }
}
