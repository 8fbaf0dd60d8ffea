/*
 * Shows one document form from a task's list of document IDs and walks the user through them one
 * position at a time. The form rows come from the document template: text, number and date rows
 * write straight into the document's particulars map, and one image strip lets the user add camera
 * captures to it. On Next the document is stored in the task's document map and validated. If it
 * passes, it is saved, updated or uploaded, and the fragment moves to the next document position
 * or asks the host for the next main screen. Back goes to the previous position or to the earlier
 * main flow. All navigation goes through the host activity set in onAttach, which also loads
 * thumbnails.
 */
package com.solrania.tusker.view.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solrania.tusker.R;
import com.solrania.tusker.analytics.FireBaseAnalyticsUtil;
import com.solrania.tusker.controller.DocumentDataHandler;
import com.solrania.tusker.controller.FragmentHandler;
import com.solrania.tusker.controller.OrderHandler;
import com.solrania.tusker.controller.TaskHandlerUpdate;
import com.solrania.tusker.model.view.Document;
import com.solrania.tusker.model.view.Task;
import com.solrania.tusker.util.BitMapUtil;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.DisplayUtil;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.HardwareUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.view.OnChildFragmentInteraction;
import com.solrania.tusker.wshandler.DbHandler;
import com.solrania.tusker.wshandler.S3Handler;

import java.io.File;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Create instances with newInstance so that onCreate finds the task, the position, the ID array
 * and the direction flag in its arguments.
 */
public class DocumentFragment extends Fragment {

  private static final String TASK_DATA = "task";
  private static final String DOCUMENT_ID_DATA = "documentIDs";
  private static final String DOCUMENT_POSITION = "documentPosition";
  private static final String IS_FROM_BACK = "isFromBack";
  /**
   * This key is used only in the saved-instance Bundle, not in the arguments.
   */
  private static final String FILE_URI = "fileUri";


  // data objects
  private Task task;
  /**
   * The form being edited. It stays null when no source has a document for documentID, and then
   * onCreateView builds no rows.
   */
  private Document document;
  /**
   * Index into documentIDs. It selects documentID and decides whether a previous or next document
   * screen exists.
   */
  private int currentDocumentPosition;
  private String[] documentIDs;
  /**
   * Set from documentIDs[currentDocumentPosition] in getDocumentObject. It keys the saves, the
   * uploads and the task's document map.
   */
  private String documentID;
  /**
   * Key of the IMAGES particular. If the template has several, the last one in map order wins. It
   * stays null when there are none.
   */
  private String imageKey;
  /**
   * Full paths of the images captured in this fragment instance. On Next, each one is saved and
   * uploaded.
   */
  private ArrayList<String> uploadImageList = new ArrayList<>();
  /**
   * URI of the current camera capture, written in invokeCamera. It is kept through
   * onSaveInstanceState so onActivityResult can still find the file after the fragment is
   * recreated.
   */
  private Uri fileUri;
  private boolean isImageField;
  /**
   * Chooses the direction onCreate moves in when this position has no document.
   */
  private boolean isFromBack = false;
  private final String TAG = getClass().getName();

  // UI elements
  private TextView tvHeader;
  private TextView tvBottom;
  private TextView tvSkip;
  private LinearLayout mDocumentLayout;
  private RelativeLayout nextLayout;

  private HorizontalScrollView mImageHorizontalView;
  /**
   * Row of thumbnails inside mImageHorizontalView. The add-photo tile is kept as its last child.
   */
  private LinearLayout mImageParentLayout;
  /**
   * The add-photo tile added most recently. Each new thumbnail first removes it, then a fresh tile
   * is appended, so the tile always stays at the end.
   */
  private View mStaticImageLayout;
  private ImageView tvBack;

  /**
   * The host activity, cast in onAttach. Navigation, getNextScreen and thumbnail loading all go
   * through it.
   */
  private OnChildFragmentInteraction mListener;

  // Date picker
  private DatePickerDialog picker;

  public DocumentFragment() {
    // Required empty public constructor
  }

  /**
   * Packs the values into arguments. onCreate reads them back under the same keys.
   */
  public static DocumentFragment newInstance(Task task, int currentDocumentPosition,
                                             String[] documentIds, boolean isFromBack) {
    DocumentFragment fragment = new DocumentFragment();
    Bundle args = new Bundle();
    args.putParcelable(TASK_DATA, task);
    args.putInt(DOCUMENT_POSITION, currentDocumentPosition);
    args.putStringArray(DOCUMENT_ID_DATA, documentIds);
    args.putBoolean(IS_FROM_BACK, isFromBack);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Restores the capture URI first, so a camera result that arrives after recreation still has a
    // file path.
    if (savedInstanceState != null) {
      fileUri = savedInstanceState.getParcelable(FILE_URI);
    }
    if (getArguments() != null) {
      task = getArguments().getParcelable(TASK_DATA);
      currentDocumentPosition = getArguments().getInt(DOCUMENT_POSITION);
      documentIDs = getArguments().getStringArray(DOCUMENT_ID_DATA);
      isFromBack = getArguments().getBoolean(IS_FROM_BACK);
      // getDocumentObject reads task, documentIDs and currentDocumentPosition, so all three must
      // be set before this call.
      document = getDocumentObject();
      isImageField = false;
      // With no document, navigation starts from onCreate right away. When arriving by Back it
      // keeps moving backward, otherwise forward, so empty positions are passed over in the same
      // direction.
      if (document == null) {
        if (isFromBack) {
          navigateToPreviousScreen();
        } else {
          // this is for cases when there are no document configured in task object
          navigateToNextScreen();
        }
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_document, container, false);
    // All UI wiring is skipped when there is no document, so the inflated layout is returned
    // without rows or listeners.
    if (document != null) {
      initUi(view);
      initUiDesign();
      initHandler();
      initBackHandler(view);
      FireBaseAnalyticsUtil
          .getInstance()
          .logCurrScreen(TAG);
    }
    return view;
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable(FILE_URI, fileUri);
  }

  private void initBackHandler(View view) {
    // The root view must be focusable and hold focus, or its key listener never gets the back key.
    view.setFocusableInTouchMode(true);
    view.requestFocus();
    view.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of Back is consumed. Its key-up and all other keys return false and
        // pass on.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
          if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            return true;
          }
        }
        return false;
      }
    });
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);

    try {
      // The host must implement OnChildFragmentInteraction. If it does not, the exception is
      // rethrown with the host's name and a message added.
      mListener = (OnChildFragmentInteraction) context;
    } catch (ClassCastException e) {
      throw new ClassCastException(context.toString() + getString(R.string.wr_frgmnt));

    }
  }

  /**
   * Sends the task itself as data, with the given direction flag and screen number. It does
   * nothing when no listener is attached.
   */
  public void sendDataToActivity(boolean isNext, int screenNo) {
    if (mListener != null) {
      FragmentHandler fragmentHandler = new FragmentHandler();
      fragmentHandler.setTitle(task.getRefNo());
      fragmentHandler.setIsBackFragmentMove(false);
      fragmentHandler.setIsNextFragmentMove(isNext);
      fragmentHandler.setData(task);
      fragmentHandler.setCurrFragment(this);
      fragmentHandler.setScrNo(screenNo);
      mListener.OnChildFragmentInteraction(fragmentHandler);
    }
  }

  /**
   * UI init methods
   *
   * @param view
   */
  private void initUi(View view) {
    tvHeader = view.findViewById(R.id.tv_header);
    tvBack = view.findViewById(R.id.iv_back);
    mDocumentLayout = view.findViewById(R.id.document_layout);
    // The template name is shown in upper case as the screen title.
    tvHeader.setText(document.getDocumentTemplate().templateName.name.toUpperCase());

    tvHeader.setTypeface(FontUtil.getInstance().getFont(1));
    // Called before the field loop, so the instructions sit above every field row.
    addInstructionLayout();
    /**
     *dynamically add the layout to document layout as per documentparticulars obtained by order response
     * Open the template particular map from document object
     */

    for (Map.Entry<String, Document.DocumentTemplateParticulars> field : document.getDocumentTemplate().templateParticularsMap
        .entrySet()) {
      // One row is added per template particular, in the iteration order of
      // templateParticularsMap. The row's starting value is read from the document's particulars
      // map under the same key.
      final String key = field.getKey();
      Document.DocumentTemplateParticulars particulars = field.getValue();
      // Null when the document has no value yet for this key.
      final String currValue = (String) document.getDocumentParticularsMap().get(key);
      final String header = particulars.particularName.name;
      final String type = particulars.particularType;

      // A type other than the four listed adds no row and sets no state.
      switch (type) {
        case "STRING":
          addStringNumberTypeLayout(false, header, currValue, document.getDocumentParticularsMap(),
              key);
          break;
        case "NUMBER":
          addStringNumberTypeLayout(true, header, currValue, document.getDocumentParticularsMap(),
              key);
          break;

        case "DATE":
          addDatePickerLayout(header, currValue, document.getDocumentParticularsMap(), key);
          break;

        case "IMAGES":
          // Image fields get no row here. The key is only remembered, and a single image strip is
          // built after the loop.
          isImageField = true;
          imageKey = key;
          break;
      }
    }

    // Added after the loop, so the image strip comes below every text and date row.
    if (isImageField) {
      addImageLayout((String) document.getDocumentParticularsMap().get(imageKey));
    }

    //Bottom Button
    tvSkip = view.findViewById(R.id.tv_bottom_skip);
    // Skip is made visible only when the template priority is not 1. Otherwise it keeps whatever
    // visibility the layout gives it.
    if (document.getDocumentTemplate().priority != 1) {
      tvSkip.setVisibility(View.VISIBLE);
    }
    tvBottom = view.findViewById(R.id.tv_bottom);
    tvBottom.setText(getString(R.string.next));
    nextLayout = view.findViewById(R.id.rv_bottom);
  }

  private void initUiDesign() {
    tvSkip.setTypeface(FontUtil.getInstance().getFont(0));
    tvBottom.setTypeface(FontUtil.getInstance().getFont(0));
  }

  private void initHandler() {
    // Skip moves forward without storing, validating or saving the document.
    tvSkip.setOnClickListener(view -> {
      navigateToNextScreen();
      FireBaseAnalyticsUtil
          .getInstance()
          .logEvent("TaskDocument_Skip", null);
    });
    nextLayout.setOnClickListener(view -> {
      Gson gson = new GsonBuilder()
          .create();

      // Converting object to Json
      String docObject = gson.toJson(document);
      // The document goes into the task's map before validation. So the task holds the edits even
      // when the alert below stops the save.
      storeDocumentValue(document);
      List<Document.DocumentError> errors = document.validate();
      // Any error shows one alert listing all problems, and the handler returns without saving or
      // navigating.
      if (!errors.isEmpty()) {
        DisplayUtil.showAlert(getResources().getString(R.string.document_warning_title),
            getDocumentErrorMessage(errors), false, getActivity());
        return;
      }
      // Stored values for this document ID. A non-empty first element means a saved entry exists
      // and is updated in place.
      String[] value = TaskHandlerUpdate
          .getTaskHandler()
          .getDocumentValuesById(getActivity(), documentID);
      // When images were captured in this session and the template has an image field, the
      // captured images decide the save path and the update branch is not used.
      if (uploadImageList != null && uploadImageList.size() > 0 && imageKey != null) {
        for (int i = 0; i < uploadImageList.size(); i++) {
          String path = uploadImageList.get(i);
          // The file name is cut from the first "doc" onward, so the path must contain "doc". For
          // example, "/storage/x/doc_7.jpg" has "doc" at index 11, which gives "doc_7.jpg".
          String imagedocName = path.substring(path.indexOf("doc"), path.length());
          TaskHandlerUpdate
              .getTaskHandler()
              .saveDocument(getActivity().getApplicationContext(), documentID, task.getOrderId(),
                  task.getTaskId(), imagedocName, docObject);
          // Each image is uploaded with the full document JSON, so two captures mean two saves and
          // two uploads.
          uploadImage(uploadImageList.get(i), docObject);
        }
      } else {
        if (value != null && value.length > 0 && value[0] != null && !value[0].isEmpty()) {
          TaskHandlerUpdate
              .getTaskHandler()
              .updateDocument(getActivity(), docObject, documentID);
        } else {
          //re-saving the document in the temp db
          OrderHandler orderHandler = new OrderHandler(getActivity());
          orderHandler.sendDocumentToTempDB(docObject, task.getOrderId(), task.getTaskId());

          // delete the saved document entry
          TaskHandlerUpdate.getTaskHandler().deleteDocument(getActivity().getApplicationContext(),
              documentID);
        }
      }

      // Navigation comes after the save or upload calls have been issued.
      navigateToNextScreen();
      Logger
          .getInstance()
          .info(TAG, "Document updated, order no: " + task.getRefNo());
      FireBaseAnalyticsUtil
          .getInstance()
          .logEvent("TaskDocument_Next", null);
    });
    tvBack.setOnClickListener(view -> {
      onBack();
      FireBaseAnalyticsUtil.getInstance().logEvent("TaskDocument_Back", null);
    });
  }

  /**
   * Builds one line per error. The error's own message wins; otherwise MISSING and INVALID get a
   * string that names fieldName. For example, a MISSING error for "Name" followed by an error with
   * message "Bad date" gives the mandatory-field text for Name, a newline, then "Bad date" and a
   * newline.
   */
  public String getDocumentErrorMessage(List<Document.DocumentError> errors) {
    String msg = "";
    for (Document.DocumentError error : errors) {
      if (error.errorMessage != null) {
        msg += error.errorMessage;
      } else if (error.errorType == Document.DocumentError.ErrorType.INVALID) {
        msg += getContext()
            .getResources()
            .getString(R.string.document_invalid_value_error, error.fieldName);
      } else if (error.errorType == Document.DocumentError.ErrorType.MISSING) {
        msg += getContext()
            .getResources()
            .getString(R.string.document_mandatory_field_error, error.fieldName);
      }
      // An error that has no message and neither known type still adds an empty line.
      msg += "\n";
    }
    return msg;
  }

  /**
   * Makes the same choice as navigateToPreviousScreen, because isBackDocument is true exactly when
   * the position is above zero.
   */
  private void onBack() {
    if (currentDocumentPosition > 0) {
      // move to previous document screen
      navigateDocumentScreen(currentDocumentPosition - 1);
    } else {
      // move to previous main flow
      sendDataToActivity(true, 19);
    }
  }

  /**
   * Used only from onCreate when the document is missing and the user arrived by going back.
   */
  private void navigateToPreviousScreen() {
    if (isBackDocument()) {
      // move to previous document screen
      navigateDocumentScreen(currentDocumentPosition - 1);

    } else {
      // move to previous main flow
      sendDataToActivity(true, 19);

    }
  }

  /**
   * Goes to the next document position while one exists. Otherwise it asks the host which screen
   * follows 19 and hands it a DocumentDataHandler that carries the task and the current position.
   */
  private void navigateToNextScreen() {
    if (isNextDocument()) {
      // move to next document screen
      navigateDocumentScreen(currentDocumentPosition + 1);

    } else {
      // move to next main flow
      int nextScr = mListener.getNextScreen(19);
      // Unlike sendDataToActivity, the main flow receives a DocumentDataHandler wrapping the task
      // here, not the bare task.
      DocumentDataHandler documentDataHandler = new DocumentDataHandler();
      documentDataHandler.setData(task);
      documentDataHandler.getDocumentData().setDocumentPosition(currentDocumentPosition);
      if (mListener != null) {
        FragmentHandler fragmentHandler = new FragmentHandler();
        fragmentHandler.setTitle(task.getRefNo());
        fragmentHandler.setIsBackFragmentMove(false);
        fragmentHandler.setIsNextFragmentMove(true);
        fragmentHandler.setData(documentDataHandler);
        fragmentHandler.setCurrFragment(this);
        fragmentHandler.setScrNo(nextScr);
        mListener.OnChildFragmentInteraction(fragmentHandler);
      }
    }
  }

  /**
   * Hands the image path, the document ID and the document JSON to a DbHandler built on the app's
   * S3 handler.
   */
  private void uploadImage(String imageUri, String docObject) {
    DbHandler handler = new DbHandler(
        S3Handler.getS3Handler(getActivity().getApplicationContext()), null);
    handler.execute(imageUri, documentID, docObject);
  }

  private void addInstructionLayout() {
    // Instructions are shown only when the English partner instruction list exists and is
    // non-empty. Every link in the chain is checked for null first.
    if (document.getDocumentTemplate().instruction != null
        && document.getDocumentTemplate().instruction.getPartnerInstruction() != null
        && document.getDocumentTemplate().instruction.getPartnerInstruction().getEn() != null
        && document.getDocumentTemplate().instruction.getPartnerInstruction().getEn()
        .size() > 0) {
      List<Document.LocalizedInstruction> instructionList =
          document.getDocumentTemplate().instruction.getPartnerInstruction().getEn();
      String instruction = formInstructionString(instructionList);
      View instructionLayout = getLayoutInflater().inflate(R.layout.document_layout_instruction, null);
      TextView tvInstructionHeader = (TextView) instructionLayout.findViewById(R.id.tv_instruction_header);
      tvInstructionHeader.setTypeface(FontUtil.getInstance().getFont(0));
      TextView tvInstruction = (TextView) instructionLayout.findViewById(R.id.tv_instruction);
      tvInstruction.setTypeface(FontUtil.getInstance().getFont(1));
      tvInstruction.setText(instruction);
      mDocumentLayout.addView(instructionLayout);
    }
  }

  /**
   * A single instruction is returned bare. Several are numbered from 0, one per line, so ["A",
   * "B"] gives "0. A\n1. B\n".
   */
  private String formInstructionString(List<Document.LocalizedInstruction> instructionList) {
    String instructionString = null;
    if (instructionList.size() == 1) {
      instructionString = instructionList.get(0).getInstruction();
    } else {
      for (int i = 0; i < instructionList.size(); i++) {
        if (i == 0) {
          instructionString = i + ". " + instructionList.get(i).getInstruction() + "\n";
        } else {
          instructionString = instructionString.concat(i + ". " + instructionList.get(i).getInstruction() + "\n");
        }
      }
    }
    return instructionString;
  }

  private void addStringNumberTypeLayout(final boolean numberType, String label, String currValue,
                                         final Map<String, String> documentParticulars,
                                         final String key) {
    View documentLayout = getLayoutInflater().inflate(R.layout.document_layout_string_type, null);
    TextInputLayout docFieldText = (TextInputLayout) documentLayout.findViewById(R.id.doc_label);
    EditText docEditText = (EditText) documentLayout.findViewById(R.id.doc_editText);
    docEditText.setTypeface(FontUtil.getInstance().getFont(0));
    // Number fields get the numeric keyboard; every other case here gets plain text input.
    if (numberType) {
      docEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
    } else {
      docEditText.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    docFieldText.setHint(label.toUpperCase());
    // Puts the key into the map even if the user never types. A null or empty value is stored as
    // "".
    if (currValue != null && !currValue.isEmpty()) {
      documentParticulars.put(key, currValue);
    } else {
      documentParticulars.put(key, "");
    }
    // The text is set before the watcher is attached, so the starting value does not go through
    // afterTextChanged.
    docEditText.setText(currValue);
    docEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable editable) {
        // Each edit writes the whole current text to the shared particulars map, which is the same
        // map Next serializes and validates.
        documentParticulars.put(key, editable.toString());
      }
    });
    mDocumentLayout.addView(documentLayout);
  }

  private void addDatePickerLayout(String label, String currValue,
                                   final Map<String, String> documentParticulars,
                                   final String key) {
    View datePickerLayout = getLayoutInflater().inflate(R.layout.document_layout_date_type, null);
    TextInputLayout textInputLayout = (TextInputLayout) datePickerLayout.findViewById(R.id.doc_label);
    final EditText datePicker = (EditText) datePickerLayout.findViewById(R.id.doc_picker_text);
    datePicker.setTypeface(FontUtil.getInstance().getFont(0));
    textInputLayout.setHint(label.toUpperCase());
    datePicker.setText(currValue);
    // Each tap opens a new dialog set to today's date, whatever value the field already holds.
    datePicker.setOnClickListener(view -> {

      // Get Current Date
      final Calendar c = Calendar.getInstance();
      int mDay = c.get(Calendar.DAY_OF_MONTH);
      int mMonth = c.get(Calendar.MONTH);
      int mYear = c.get(Calendar.YEAR);

      picker = new DatePickerDialog(getActivity(),
          (datePicker1, year, monthOfYear, dayOfMonth) -> {
            // monthOfYear is zero-based and the name is cut to three letters, so 2 with day 5
            // gives "5 Mar, " followed by the year in an English locale.
            String month = new DateFormatSymbols().getMonths()[monthOfYear].substring(0,
                3);

            String value = dayOfMonth + " " + month + ", " + year;
            datePicker.setText(value);
            // The map stores exactly the text that is shown.
            documentParticulars.put(key, value);

          }, mYear, mMonth, mDay);

      picker.show();
    });
    mDocumentLayout.addView(datePickerLayout);
  }

  /**
   * Builds the image strip. Images already named in the comma-separated value get thumbnails
   * through the host, and an add-photo tile closes the row.
   */
  private void addImageLayout(String currImageUri) {
    mImageHorizontalView = (HorizontalScrollView) getLayoutInflater().inflate(R.layout.document_layout_image_parent, null);
    mImageParentLayout = (LinearLayout) mImageHorizontalView.findViewById(R.id.image_linear_layout);
    mStaticImageLayout = getLayoutInflater().inflate(R.layout.document_layout_image_type, mImageParentLayout, false);

    mStaticImageLayout.setOnClickListener(v -> invokeCamera());

    // Check whether current image fields any img, so that we can display
    String[] imgArray = null;
    if (currImageUri != null && !currImageUri.isEmpty()) {
      // A value such as "doc_1.jpg,doc_2.jpg" splits into two names, giving two thumbnails.
      imgArray = currImageUri.split(",");
    }

    if (imgArray != null && imgArray.length > 0) {
      for (int i = 0; i < imgArray.length; i++) {
        View imageLayout = getLayoutInflater().inflate(R.layout.document_layout_image_view, mImageParentLayout, false);
        ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image_view_layout);
        // The host loads the named image into the thumbnail and is passed the current capture URI
        // and 0.
        mListener.displayImage(imgArray[i], fileUri, imageView, 0);

        mImageParentLayout.addView(imageLayout);
      }
    }

    //keep adding static image layout
    addStaticImageLayout(mImageParentLayout);
    mDocumentLayout.addView(mImageHorizontalView);
  }

  /**
   * Inflates a fresh tile each time and stores it in mStaticImageLayout, so the next preview can
   * remove exactly this one.
   */
  private void addStaticImageLayout(LinearLayout staticImageLayout) {
    mStaticImageLayout = getLayoutInflater().inflate(R.layout.document_layout_image_type, mImageParentLayout, false);

    mStaticImageLayout.setOnClickListener(v -> invokeCamera());
    staticImageLayout.addView(mStaticImageLayout);
  }

  /**
   * A new file URI is made for each capture and kept in fileUri, which onActivityResult reads
   * later.
   */
  private void invokeCamera() {
    fileUri = CommonUtil.getInstance()
        .getFileProviderUri(1, "doc");
    HardwareUtil.captureImage(this, fileUri);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only request code 1 is handled here; other results go only to super.
    switch (requestCode) {
      case 1:
        if (resultCode == Activity.RESULT_OK) {
          //check img is availble or not
          String imgPath = fileUri.getPath().substring(fileUri.getPath().indexOf("doc"), fileUri.getPath().length());
          File currImg = CommonUtil.getInstance().isImgAvailable(imgPath);
          if (currImg != null) {
            fileUri = Uri.fromFile(currImg);
          }
          // The thumbnail is added before the analytics event is logged.
          previewCapturedImage();
          FireBaseAnalyticsUtil
              .getInstance()
              .logEvent("TaskDocument_Camera", null);
        }
        break;
    }
  }

  /**
   * Swaps the tile for a thumbnail of the new capture, then re-adds a tile. It appends the trimmed
   * name to the image value and queues the full path for upload on Next.
   */
  private void previewCapturedImage() {
    try {

      mImageParentLayout.removeView(mStaticImageLayout);
      View imageLayout = getLayoutInflater().inflate(R.layout.document_layout_image_view, mImageParentLayout, false);
      ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image_view_layout);
      // Each thumbnail opens its own capture, shared through the app's FileProvider: a file URI
      // in an intent is refused on Android 7 and later.
      final File shownFile = new File(fileUri.getPath());
      imageView.setOnClickListener(v -> {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(getContext(), "com.solrania.tusker.fileprovider", shownFile), "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
      });

      mImageParentLayout.addView(imageLayout);
      addStaticImageLayout(mImageParentLayout);
      // The thumbnail bitmap comes from BitMapUtil.saveImgToDevice for the capture URI.
      imageView.setImageBitmap(BitMapUtil.saveImgToDevice(fileUri));
      String docName = fileUri.getPath();
      String imagedocName = docName.substring(docName.indexOf("doc"), docName.length());
      if (uploadImageList != null) {
        // The upload list keeps the full path, while the particulars map gets only the trimmed
        // name.
        uploadImageList.add(docName);
      }
      String imagesStr = null;
      // Names are joined with commas. A stored "doc_1.jpg" plus a new "doc_2.jpg" becomes
      // "doc_1.jpg,doc_2.jpg"; an empty or missing value becomes the new name alone.
      if (document.getDocumentParticularsMap().get(imageKey) != null
          && !document.getDocumentParticularsMap().get(imageKey).isEmpty()) {
        imagesStr = document.getDocumentParticularsMap().get(imageKey)
            .concat(",")
            .concat(imagedocName);
      } else {
        imagesStr = imagedocName;
      }
      // concat multiple images with comma separated
      document.getDocumentParticularsMap().put(imageKey, imagesStr);

    } catch (NullPointerException e) {
      Logger
          .getInstance()
          .error(TAG, e);
    }
  }

  /**
   * Looks in three places in order: the local DB through OrderHandler.getDocumentUI, then the
   * task's document map, then the task's order-document JSON array.
   */
  private Document getDocumentObject() {
    // currentDocumentPosition must be within documentIDs, or indexing throws.
    documentID = documentIDs[currentDocumentPosition];
    // check whether document is saved in local db or not
    OrderHandler orderHandler = new OrderHandler(getActivity().getApplicationContext());
    Document document = orderHandler.getDocumentUI(task.getTaskId(), documentID);

    if (document != null) {
      return document;
    }
    String orderDoc = task.getOrderDocument();
    List<Document> documentObjects = new ArrayList<>();

    //Converting to Json Array
    JSONArray docArray;
    try {
      // On a JSON error the exception is logged, and the list keeps whatever documents were parsed
      // before it.
      docArray = new JSONArray(orderDoc);

      for (int i = 0; i < docArray.length(); i++) {

        //Saving into a List of Document Object
        Document doc = new Gson().fromJson(docArray.get(i).toString(), Document.class);
        documentObjects.add(doc);

      }
    } catch (JSONException e) {
      Logger
          .getInstance()
          .error(TAG, e);
    }
    //Searching through the list of Document Objects to find the document object corresponding to current DocumentId
    // check whether document currentDoc is present in map or not
    if (getStoredDocument(documentID) != null) {
      return getStoredDocument(documentID);
    } else {
      Document documentObject = searchDocumentObject(documentID, documentObjects);
      return documentObject;
    }
  }

  private void storeDocumentValue(Document doc) {
    // The task travels inside the navigation handlers, so later screens for this ID find the
    // edited document through getStoredDocument.
    task.getDocumentMap().put(documentID, doc);
  }

  private Document getStoredDocument(String docId) {
    return task.getDocumentMap().get(docId);
  }

  /**
   * Matches by substring, not equality, and the last match wins. For example, "12" matches both
   * "112" and "12". It returns null when nothing matches.
   */
  private Document searchDocumentObject(String docId, List<Document> docObjList) {
    Document documentObj = null;
    Iterator i = docObjList
        .iterator();
    while (i.hasNext()) {
      Document d = (Document) i.next();
      if (d.getDocumentID() != null && d.getDocumentID().contains(docId)) {
        documentObj = d;
      }
    }
    return documentObj;
  }

  /**
   * True while a later index exists. With 3 IDs, position 1 gives true and position 2 gives false.
   */
  private boolean isNextDocument() {
    int nextDocumentPostion = currentDocumentPosition + 1;
    if (documentIDs.length > nextDocumentPostion) {
      return true;
    }
    return false;
  }

  /**
   * True when the position is 1 or more.
   */
  private boolean isBackDocument() {
    int currentPostion = currentDocumentPosition - 1;
    if (currentPostion >= 0) {
      return true;
    }
    return false;
  }

  /**
   * Public entry for adding a thumbnail of a named image. Any "consgt/" text is removed from the
   * name first, and the tile is kept at the end of the row. It does not change the particulars map
   * or the upload list. Any exception, such as one from a missing strip, is only logged.
   */
  public void displayImageURI(String image) {
    try {
      image = image.replace("consgt/", "");
      mImageParentLayout.removeView(mStaticImageLayout);
      View imageLayout = getLayoutInflater().inflate(R.layout.document_layout_image_view, mImageParentLayout, false);
      ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image_view_layout);
      mListener.displayImage(image, fileUri, imageView, 0);

      final String shownImage = image;
      imageView.setOnClickListener(v -> {
        // The local file is looked up when tapped, not when shown. The tap does nothing if the
        // file is not found.
        File imgFile = CommonUtil.getInstance().isImgAvailable(shownImage);
        if (imgFile == null) {
          return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(getContext(), "com.solrania.tusker.fileprovider", imgFile), "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
      });

      mImageParentLayout.addView(imageLayout);

      addStaticImageLayout(mImageParentLayout);
    } catch (Exception e) {
      Logger
          .getInstance()
          .error(TAG, e);
    }
  }

  /**
   * The parameter shadows the field and gives the target position. Screen 35 is sent with a
   * handler that carries the task and that position, and the direction flag is true even when
   * moving backward.
   */
  private void navigateDocumentScreen(int currentDocumentPosition) {
    if (mListener != null) {
      DocumentDataHandler handler = new DocumentDataHandler();
      handler.getDocumentData().setDocumentPosition(currentDocumentPosition);
      handler.setData(task);
      FragmentHandler fragmentHandler = new FragmentHandler();
      fragmentHandler.setTitle(task.getRefNo());
      fragmentHandler.setIsBackFragmentMove(false);
      fragmentHandler.setIsNextFragmentMove(true);
      fragmentHandler.setData(handler);
      fragmentHandler.setCurrFragment(this);
      fragmentHandler.setScrNo(35);
      mListener.OnChildFragmentInteraction(fragmentHandler);
    }
  }

}
