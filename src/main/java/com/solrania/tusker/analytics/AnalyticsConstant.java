/*
 * Holds only string constants and no behaviour. The top-level fields are readable phrases grouped
 * by name into categories, events and actions, and each nested class gathers identifiers whose
 * values mostly start with one screen prefix such as TaskDetail_. Nested classes are static, so a
 * value is read as AnalyticsConstant.LoginScreenEvents.LOGIN without any instance. Callers receive
 * the values exactly as written, so editing a string changes what they get while every reference
 * keeps compiling.
 */
package com.solrania.tusker.analytics;

public class AnalyticsConstant {

    /**
     * Category and event pair for the login screen; the values are plain words with spaces and
     * mixed case, unlike the underscore identifiers in the nested classes.
     */
    public static final String LOGIN_CATEGORY = "Login screen";
    public static final String LOGIN_EVENT = "Login";

    /**
     * Navigation category with one lowercase event value per destination.
     */
    public static final String NAVIGATION_CATEGORY = "Navigation";
    public static final String NAVIGATION_TRANSPORTER_EVENT = "transporter";
    public static final String NAVIGATION_TASK_EVENT = "task";
    public static final String NAVIGATION_ORDER_EVENT = "order";
    public static final String NAVIGATION_AUCTION_EVENT = "auction";

    /**
     * Setting screen category, whose two events are capitalised phrases rather than underscore
     * identifiers.
     */
    public static final String SETTING_CATEGORY = "Setting screen";
    public static final String SETTING_ONLINE_EVENT = "Online";
    public static final String SETTING_LOG_EVENT = "Log out";

    /**
     * Task Completion category; the two values after it differ only by the leading word without.
     */
    public static final String TASK_CATEGORY = "Task Completion";
    public static final String WITHOUT_USER_ACTION = "without user action";
    public static final String USER_ACTION = "user action";

    /**
     * Values in this block are lowercase or sentence-case phrases, and none carry a screen prefix.
     */
    public static final String ACTION_START_TASK_COMP = "start task";
    public static final String JOB_GPS_STATUS = "gps status";
    public static final String JOB_INTERNET_STATUS = "internet status";
    public static final String TASK_COMP_SEL = "Selected task";
    public static final String TASK_COMP_NFC = "Nfc selected task";
    public static final String TASK_COMP_SEL_NFC = "Nfc selected swipe task";

    public static final String TASK_COMP_WRONG_LOCATION = "wrong location";
    public static final String ACTION_TASK_LOC_MAP = "Task loc google map";
    public static final String ACTION_TASK_LOC_SKIP = "Task loc skip btn click";
    public static final String ACTION_TASK_ALL_LOC_CLICK = "Task all loc click";

    /**
     * Task interaction category and its actions, written as short capitalised phrases.
     */
    public static final String TASK_INTERACTION_CATEGORY = "Task interaction";
    public static final String ACTION_TASK_SEARCH = "Task search";
    public static final String ACTION_TASK_INTERACTION_ACCEPT = "Task accept";
    public static final String ACTION_TASK_INTERACTION_REJECT = "Task Reject";
    public static final String ACTION_TASK_ROUTINE = "Task Routine";
    public static final String ACTION_MAP_NAVIGATION = "Map Navigation";
    public static final String ACTION_TASK_PICKUP_NT_READY = "Pickup not ready";
    public static final String ACTION_TASK_CANT_PICKUP = "Cant Pickup";
    public static final String ACTION_TASK_INTERACTION_SELECT = "Task select";
    public static final String ACTION_TASK_INTERACTION_UNSELECT = "Task Un select";
    public static final String ACTION_TASK_TRANSPORTER_NT_WRKING = "Trptr not working";
    public static final String ACTION_TASK_DW_REQUEST = "Task Download Request";

    public static final String TASK_CONSIG_TAG_SCAN = " Tag scan";
    public static final String TASK_NEAR_BY_DELIVERY = "Task near by delivery";
    public static final String TASK_CASH_COLLECTION = " cash collection";
    public static final String TASK_CASH_COLLECTION_AGAIN = "Task cash collection again";
    public static final String TASK_CONSIG_TAG_ASSOCIATON = " Tag association";
    public static final String TASK_CONSIG_PIC = " Consig pic";
    public static final String TASK_ODO_METER = "odo meter";
    public static final String TASK_SIGNATURE = "Capture Signature";
    public static final String TASK_SET_LOCATION_START = "Task set location";
    public static final String TASK_SET_LOCATION_DONE = "Task set location done";
    public static final String TASK_SET_LOCATION_SKIP = "Task set location skip";

    public static final String TASK_DOCUMENT_UPDATE = "Document update";

    public static final String TASK_CONSIG_UPDATE = "Consig update";
    public static final String TASK_OVERRIDE = "Task override confirmation";
    public static final String TASK_OVERRIDE_DOWNLOAD = "Task override download";
    public static final String TASK_OWNER_ID_ERROR = "Task owner id error";
    public static final String TASK_DOCUMENT_ERROR = "Document error";

    /**
     * Auction detail category with four phrase-style events, matching in number the four prefixed
     * identifiers in AuctionDetailFragmentEvents further down.
     */
    public static final String AUCTION_DETAIL_CATEGORY = "Auction detail";
    public static final String AUCTION_CURRENT_BID_EVENT = "current bid";
    public static final String AUCTION_BID_EVENT = "bid button";
    public static final String AUCTION_BID_WITHDRAW_EVENT = "Withdraw amount";
    public static final String AUCTION_BID_REJECT_EVENT = "Reject trip";

    public static final String PICKUP_TAG_MAP_ACTION = "Mapped Tags";

    /**
     * From here on, each nested class mostly prefixes its values with a screen name and an
     * underscore; for example, LOGIN is Login_Login.
     */
    public static class LoginScreenEvents {
        public static final String CHANGE = "Login_Change";
        public static final String CALL_FST_NO = "Login_Call_FstNo";
        public static final String CALL_SCND_NO = "Login_Call_ScndNo";
        public static final String CALL_CANCEL = "Login_Call_Cancel";
        public static final String LOGIN = "Login_Login";
        public static final String CALL_SUPPORT = "Login_Call_Support";
    }

    /**
     * Values here use the prefix Task_, which is shorter than the class name.
     */
    public static class TasksFragmentScreenEvents {
        public static final String ACCEPT = "Task_Accept";
        public static final String ORDER_REF_NO = "Task_Order_Ref_No";
        public static final String OPEN_GOOGLE_MAP_DIRECTION = "Task_Google_Map";
        public static final String LOCATION_CALL_NO = "Task_Location_Call";
        public static final String LOCATION_CALL_CANCEL = "Task_Location_Call_Cancel";
        public static final String CANT_PICKUP_YES = "Task_Cant_Pickup_Yes";
        public static final String CANT_PICKUP_NO = "Task_Cant_Pickup_No";
        public static final String SCAN = "Task_Scan";
        public static final String PICK_UP_ORDER = "Task_Pickup_Order";
        public static final String PICKUP_NOT_READY_OK = "Task_Pickup_Not_Ready_Ok";
        public static final String PICKUP_NOT_READY_CANCEL = "Task_Pickup_Not_Cancel";
        public static final String SHOW_ME_ALL_TASKS = "Task_Show_Me_All_Tasks";
        public static final String REFRESH_INTERNET_ON = "Task_Refresh_internet_on";
        public static final String REFRESH_INTERNET_OFF = "Task_Refresh_internet_off";
    }

    /**
     * Shares member names such as SCAN, ACCEPT and CANT_PICKUP with TasksFragmentScreenEvents, but
     * every value starts with TasksAllLocations_, so the values of the two classes stay distinct.
     */
    public static class TasksAllLocationsScreenEvents {
        public static final String BACK = "TasksAllLocations_Back";
        public static final String SCAN = "TasksAllLocations_Scan";
        public static final String ACCEPT = "TasksAllLocations_Accept";
        public static final String FILTER = "TasksAllLocations_Filter";
        public static final String ON_CLICK_ITEM = "TasksAllLocations_OnClick_Item";
        public static final String SELECT = "TasksAllLocations_Select";
        public static final String UN_SELECT = "TasksAllLocations_UnSelect";
        public static final String CANT_PICKUP = "TasksAllLocations_Cant_Pickup";
        public static final String REFRESH_INTERNET_ON = "TasksAllLocations_Refresh_internet_on";
        public static final String REFRESH_INTERNET_OFF = "TasksAllLocations_Refresh_internet_off";
    }

    /**
     * TasksLocationScreenEvents and TasksScanScreenEvents declare the same eight member names;
     * only the value prefix differs, TasksLocation_ here and TasksScan_ in the next class.
     */
    public static class TasksLocationScreenEvents {
        public static final String SCAN = "TasksLocation_Scan";
        public static final String SCAN_SKIP = "TasksLocation_Scan_Skip";
        public static final String TASKS_SCANNED_COMPLETE = "TasksLocation_Tasks_Scanned_Complete";
        public static final String TASKS_COMPLETE = "TasksLocation_Tasks_Complete";
        public static final String TASKS_COMPLETE_BACK = "TasksLocation_Tasks_Complete_Back";
        public static final String ON_CLICK_ITEM = "TasksLocation_OnClick_Item";
        public static final String FILTER = "TasksLocation_Filter";
        public static final String BACK = "TasksLocation_Back";
    }

    public static class TasksScanScreenEvents {
        public static final String SCAN = "TasksScan_Scan";
        public static final String SCAN_SKIP = "TasksScan_Scan_Skip";
        public static final String TASKS_SCANNED_COMPLETE = "TasksScan_Tasks_Scanned_Complete";
        public static final String TASKS_COMPLETE = "TasksScan_Tasks_Complete";
        public static final String TASKS_COMPLETE_BACK = "TasksScan_Tasks_Complete_Back";
        public static final String ON_CLICK_ITEM = "TasksScan_OnClick_Item";
        public static final String FILTER = "TasksScan_Filter";
        public static final String BACK = "TasksScan_Back";
    }

    /**
     * Largest per-screen group, covering accept, calls, wrong-location steps, pictures, nearby
     * delivery and completion, all with the TaskDetail_ prefix.
     */
    public static class TaskDetailFragmentEvents {
        public static final String ACCEPT = "TaskDetail_Accept";
        public static final String BACK = "TaskDetail_Back";
        public static final String SHIPPER_CALL = "TaskDetail_Shipper_Call";
        public static final String RECEIVER_CALL = "TaskDetail_Receiver_Call";
        public static final String CUSTOMER_CALL = "TaskDetail_Customer_Call";
        public static final String WRONG_LOC_SHOW = "TaskDetail_Wrong_Loc";
        public static final String WRONG_LOC_CANCEL = "TaskDetail_Wrong_Loc_Cancel";
        public static final String WRONG_LOC_COMPLETE = "TaskDetail_Wrong_Loc_Complete";
        public static final String INVOICE = "TaskDetail_Invoice";
        public static final String SET_TASK_LOCATION = "TaskDetail_Set_Task_Loc";
        public static final String PICTURE_TAKEN = "TaskDetail_Pic_taken";
        public static final String NEARBY_DELIVERY = "TaskDetail_NearBy_Delivery";
        public static final String TASKS_SCANNED_COMAPLETE = "TaskDetail_Tasks_Scanned_Complete";
        public static final String TASKS_COMPLETE = "TaskDetail_Tasks_Complete";
        public static final String ROUTE_OVERRIDE = "TaskDetail_Route_Override";
        public static final String FEE_DETAIL = "TaskDetail_Fee_Detail";
        public static final String LOCATION_CALL = "TaskDetail_Loc_Call";
    }

    public static class SetLocationFragmentEvents {
        public static final String BACK = "SetLocation_Back";
        public static final String SET_LOCATION_SUCCESS = "SetLocation_Success";
        public static final String SKIP = "SetLocation_Skip";
        public static final String SET_LOCATION_DONE = "SetLocation_Done";
    }

    public static class TaskConsignmentFragmentEvents {
        public static final String BACK = "TaskConsignment_Back";
        public static final String NEXT = "TaskConsignment_Next";
        public static final String VOLUME_USED = "TaskConsignment_Volume_Used";
        public static final String FEE_DETAIL = "TaskConsignment_Fee_Detail";
        public static final String CONSIGNMENT_EDITED = "TaskConsignment_Edit";
    }

    public static class TaskCompManifestFragmentEvents {
        public static final String BACK = "TaskCompManifest_Back";
        public static final String NEXT = "TaskCompManifest_Next";
    }

    public static class TaskLabelFragmentEvents {
        public static final String BACK = "TaskLabel_Back";
        public static final String NEXT = "Tasklabel_Next";
    }

    public static class TaskTagFragmentEvents {
        public static final String SCAN = "TaskTag_Scan";
        public static final String NEXT = "TaskTag_Next";
        public static final String SKIP = "TaskTag_Skip";
        public static final String BACK = "TaskTag_Back";
    }

    public static class TaskPictureFragmentEvents {
        public static final String SKIP = "TaskPicture_Skip";
        public static final String BACK = "TaskPicture_Back";
        public static final String NEXT = "TaskPicture_Next";
        public static final String CAMERA = "TaskPicture_CAMERA";
        public static final String ADD_MORE_PHOTOS = "TaskPicture_Add_More_Photos";
    }

    public static class TaskDocumentFragmentEvents {
        public static final String SKIP = "TaskDocument_Skip";
        public static final String BACK = "TaskDocument_Back";
        public static final String NEXT = "TaskDocument_Next";
        public static final String CAMERA = "TaskDocument_Camera";
    }

    public static class TaskSignatureFragmentEvents {
        public static final String SKIP = "TaskSignature_Skip";
        public static final String BACK = "TaskSignature_Back";
        public static final String CLEAR = "TaskSignature_Clear";
        public static final String NEXT = "TaskSignature_Next";
    }

    /**
     * Completion-with-cash identifiers, including wrong location, tag, cash collection and
     * manifest steps.
     */
    public static class TaskCompleteCashFragmentEvents {
        public static final String TASK_COMPLETE = "TaskCompleteCash_Complete";
        public static final String TASK_COMP_WRONG_LOC = "TaskCompleteCash_Wrong_Loc";
        public static final String TASK_COMP_WITH_TAG = "TaskCompleteCash_With_Tag";
        public static final String CASH_COLLECTION = "TaskCompleteCash_Cash_Collection";
        public static final String MANIFEST = "TaskCompleteCash_Manifest";
        public static final String BACK = "TaskCompleteCash_Back";
    }

    public static class NavigationDrawerEvents {
        public static final String TRANSPORTER = "Navigations_Transporter";
        public static final String TASKS = "Navigation_Tasks";
        public static final String SETTINGS = "Navigations_Settings";
        public static final String ORDERS = "Navigations_Orders";
        public static final String CALL_SUPPORT = "Navigations_Call_Support";
        public static final String SIGN_OUT = "Navigations_Support";
        public static final String MONEY = "Navigations_Money";
        public static final String TRANSPORT = "Navigations_Transports";
        public static final String MY_ACCOUNT = "Navigations_My_Account";
    }

    /**
     * Prefixed button identifiers; compare the phrase-style auction events near the top of the
     * class.
     */
    public static class AuctionDetailFragmentEvents {
        public static final String CURRENT_BID_BTN = "AuctionDetail_Current_Bid";
        public static final String BID_BTN = "AuctionDetail_Bid_Btn";
        public static final String WITHDRAW_BID = "AuctionDetail_Withdraw_Bid";
        public static final String WITHDRAW_TRIP = "AuctionDetail_Withdraw_Trip";
    }

    // Acount In - Handout fragment
    public static class AcountHandoutFragmentEvents {
        public static final String ITEM_CLICK = "AccountHandout_Item_Click";
    }

    // Acount In - Total outstanding fragment
    public static class AcountTotOutStandingFragmentEvents {
        public static final String ITEM_CLICK = "AccountTotOutStanding_Item_Click";
    }

    /**
     * Declares the BACK, CANCEL and CONFIRM member names that RouteOverrideConfirmationFragment
     * also declares, each here with the AccountPayment_ prefix.
     */
    public static class AccountPaymentFragment {
        public static final String BACK = "AccountPayment_Back";
        public static final String CANCEL = "AccountPayment_Cancel";
        public static final String CONFIRM = "AccountPayment_Confirm";
    }

    public static class RouteOverrideConfirmationFragment {
        public static final String BACK = "RouteOverride_Back";
        public static final String CANCEL = "RouteOverride_Cancel";
        public static final String CONFIRM = "RouteOverride_Confirm";
        public static final String DOWNLOAD_ROUTE_OVERRIDE = "RouteOverride_Download_Route_Override";
    }

    public static class RouteOverrideTransportFragment {
        public static final String BACK = "RouteOverride_Back";
        public static final String FILTER = "RouteOverrideTransport_Filter";
        public static final String DOWNLOAD_ROUTE_OVERRIDE = "RouteOverrideTransporter_Download_Route_Override";
    }

    /**
     * Two identifiers, each with the TaskStart_ prefix.
     */
    public static class TaskStartFragment {
        public static final String TRANSPORTER_NOT_WORKING = "TaskStart_Transporter_Not_Working";
        public static final String TASK_COMPLETE = "TaskStart_Task_Complete";
    }

    // Auction Fragment
    public static final class AuctionFragment {
        /**
         * One value each for today's, won and past auctions.
         */
        public static final String TODAY_AUCTION = "Auction_Today";
        public static final String WON_AUCTION = "Auction_Won";
        public static final String HISTORY_AUCTION = "Auction_History";
    }

    // Task Routine Fragment
    public static final class TaskRoutinFragment {
        /**
         * Hold and lunch each come as a start-and-end value and an end-only value.
         */
        public static final String MAP = "TaskRoutin_Map";
        public static final String HOLD_START_AND_END = "TaskRoutin_Hold_Start_And_End";
        public static final String HOLD_END = "TaskRoutin_Hold_End";
        public static final String LUNCH_START_AND_END = "TaskRoutin_Lunch_Start_End";
        public static final String LUNCH_END = "TaskRoutin_Lunch_End";
        public static final String GO_TO_DEPOT = "TaskRoutin_Go_To_Depot";
        public static final String GO_TO_HOME = "TaskRoutin_Go_To_Home";
        public static final String NEXT = "TaskRoutin_Next";
    }

    // settings Fragment
    public static final class SettingFragment {
        /**
         * Apart from the two BT_Printer values, every value here starts with Setting_.
         */
        public static final String LANGUAGE_KANNADA = "Setting_Language_Kannada";
        public static final String BT_PRINTER_ENABLE_ON = "BT_Printer_Enable_On";
        public static final String BT_PRINTER_ENABLE_OFF = "BT_Printer_Enable_Off";
        public static final String GPS_TRACK_ENABLE_ON = "Setting_Gps_Track_Enable_On";
        public static final String GPS_TRACK_ENABLE_OFF = "Setting_Gps_Track_Enable_Off";
        public static final String DATA_NOT_SYNCED = "Setting_Data_Not_Synced";
        public static final String LOG_OUT = "Setting_Log_Out";
    }

    // Task Manifest Fragment
    public static class TaskManifestFragmentEvents {
        /**
         * Print actions come in three variants: tracker, LR copy, and LR copy with invoice.
         */
        public static final String PRINT_TRACKER = "TaskManifest_Print_Tracker";
        public static final String PRINT_LR_COPY = "TaskManifest_Print_LR_Copy";
        public static final String PRINT_LR_COPY_INVOICE = "TaskManifest_Print_LR_Copy_Invoice";
        public static final String BACK = "TaskManifest_Back";
        public static final String LR_COPY_SCREEN = "TaskManifest_LR_Copy_Screen";
        public static final String NEXT = "TaskManifest_Next";
        public static final String SCAN = "TaskManifest_Scan";
    }

    public static class TuskerEvents {
        /**
         * Status identifiers with the Tusker_ prefix, separate from the JOB_GPS_STATUS and
         * JOB_INTERNET_STATUS phrases near the top.
         */
        public static final String INTERNET_STATUS = "Tusker_Internet";
        public static final String GPS_STATUS = "Tusker_GPS";
    }

    public static class TaskNearByDeliveryFragment {
        /**
         * Prefixed with TaskNearByDelivery_, which keeps it apart from the TASK_NEAR_BY_DELIVERY
         * phrase and from TaskDetailFragmentEvents.NEARBY_DELIVERY.
         */
        public static final String NEARBY_DELIVERY = "TaskNearByDelivery_NearBy_Delivery";
        public static final String CLEAR = "TaskNearByDelivery_Clear";
        public static final String BACK = "TaskNearByDelivery_Back";
    }

}
