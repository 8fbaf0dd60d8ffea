/*
 * Parses a push payload, which is a JSON array of entries, and routes each entry by its "b_ty"
 * base type. Auction entries pass their "vals" string to AuctionHandler according to their "ty"
 * code. Pull entries start a task download for each matching code in their "ty" array. Entries are
 * handled in order, and any exception stops the loop, so entries already handled stay applied.
 */
package com.solrania.tusker.messaging;

import android.content.Context;

import com.solrania.tusker.controller.AuctionHandler;
import com.solrania.tusker.controller.TaskHandlerUpdate;
import com.solrania.tusker.database.Schema;
import com.solrania.tusker.syncadapter.SyncUtils;
import com.solrania.tusker.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageHandler {
    private static final String TAG = "MessageHandler";
    private Context ctx;

    public MessageHandler(Context ctx) {
        this.ctx = ctx;
    }

    /** msg
    [
        {
            "b_ty": 13,
            "vals": "[\"1560239584942\"]",
            "ty": 108
        },
        {
            "b_ty": 13,
            "vals": "[\"1560334236010\"]",
            "ty": 109
        },
        {
            "b_ty": 15,
            "ty": [
              201
            ]
        }
    ]
    */
    private static final int BASE_TYPE_AUCTION = 13;
    /**
     * These are the "ty" codes within base type 13. Codes 108 and 109 share one save path, and any
     * other code is ignored.
     */
    public static final int AUCTION_BID = 109;
    private static final int AUCTION_BID_PUBLISH = 108;
    public static final int AUCTION_STATE = 111;
    public static final int AUCTION_BID_STATUS = 112;

    private static final int BASE_TYPE_PULL = 15;
    private static final int PULL_TYPE_TASK = 201;

   /**
    * The array length is passed to each AuctionHandler call as arraySize. It counts the entries in
    * the whole message, not the items inside "vals".
    */
   void procMsgs(String msgs) {
       try {
           JSONArray mainObj = new JSONArray(msgs);
           int arraySize = mainObj.length();
           for (int i = 0; i < arraySize; i++) {
               JSONObject jObj = mainObj.getJSONObject(i);
               switch (jObj.getInt("b_ty")) {
                   case BASE_TYPE_AUCTION:
                       // "vals" is read as a string that holds JSON text, as in the sample above,
                       // so parsing it is left to AuctionHandler. If it is stored as a real array,
                       // getString still returns its text.
                       String vals = jObj.getString("vals");
                       int msgType = jObj.getInt("ty");
                       switch (msgType){
                           case AUCTION_BID_PUBLISH:
                           case AUCTION_BID: {
                               new AuctionHandler(ctx).saveAuctions(vals, arraySize, msgType,true);
                               // The push observer is removed and then registered on the auction
                               // URI before notifyChange is called, so the change is issued after
                               // the observer is attached to that URI.
                               SyncUtils.unregisterPushObserver(ctx);
                               SyncUtils.registerPushObserver(ctx, Schema.Auction.CONTENT_URI);
                               // A null observer and syncToNetwork set to false mean the change is
                               // only announced to local observers. No network sync is requested.
                               ctx.getContentResolver().notifyChange(Schema.Auction.CONTENT_URI,null,false);
                               break;
                           }
                           case AUCTION_STATE :{
                               new AuctionHandler(ctx).updateAuction(vals,arraySize,msgType);
                               break;
                           }
                           case AUCTION_BID_STATUS:{
                               new AuctionHandler(ctx).updateBidStatus(vals,arraySize,msgType);
                               break;
                           }
                       }
                       break;
                   case BASE_TYPE_PULL:
                       // Here "ty" must be an array. An int would make getJSONArray throw, which
                       // ends processing of the whole message.
                       JSONArray typeArray = jObj.getJSONArray("ty");
                       int typeArraySize = typeArray.length();
                       for (int j = 0; j < typeArraySize; j++) {
                           switch (typeArray.getInt(j)) {
                               case PULL_TYPE_TASK: {
                                   Logger.getInstance().info(TAG, "Task push request");
                                   // This call runs once for each 201 in the array, so duplicate
                                   // codes cause repeated download requests.
                                   TaskHandlerUpdate.getTaskHandler().taskDwReqByUserAction(false,false,2);
                               }
                                   break;
                           }
                       }
                       break;
                   default:
                       break;

               }
           }
       }catch (Exception e){
            Logger.getInstance().error(TAG,e);
      }
   }
}
