package com.solrania.tusker.util;

import com.solrania.tusker.view.custom.NotificationAlert;

/**
 * The notification helper under the name its callers use; the work is NotificationAlert's.
 */
public class NotificationUtility extends NotificationAlert {
}
