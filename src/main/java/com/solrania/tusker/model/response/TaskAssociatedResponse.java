/*
 * Empty response type with no fields, so it carries no data.
 */
package com.solrania.tusker.model.response;

public class TaskAssociatedResponse {
}
