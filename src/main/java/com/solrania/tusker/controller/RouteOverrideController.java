/*
 * Turns a JSON route override response into one list of nearby depots and transporters, sorted by
 * distance, using Gson. getNearByDepotsOrTransporters is the entry point: a null input, a null
 * parse result or a missing payload each produce an empty list. Depots are mapped first and
 * flagged as depots, then transporters are mapped. Each element copies the id, live status values
 * and contact name and phone into a RouteTransporterOrDepot, and any part that is absent simply
 * leaves its setters uncalled. clearRouteOverrideTask removes a stored override by id through
 * RouteOverridePreference.
 */
package com.solrania.tusker.controller;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.solrania.tusker.model.response.RouteDepotAndTransportersResponse;
import com.solrania.tusker.model.view.RouteTransporterOrDepot;
import com.solrania.tusker.preference.RouteOverridePreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RouteOverrideController {

    public List<RouteTransporterOrDepot> getNearByDepotsOrTransporters(String routeOverrideapiResponse) {
        List<RouteTransporterOrDepot> routeList;
        if (routeOverrideapiResponse == null) {
            return new ArrayList<>();
        }
        RouteDepotAndTransportersResponse responseObject = new Gson().fromJson(routeOverrideapiResponse, RouteDepotAndTransportersResponse.class);
        if (responseObject != null) {
            routeList = convertToNearByDepotsOrTransporters(responseObject);
        } else {
            routeList = new ArrayList<>();
        }
        return routeList;

    }

    /**
     * Merges depots and then transporters into one list and sorts it by distance, nearest first.
     * The result is a new list every time, never null.
     */
    private List<RouteTransporterOrDepot> convertToNearByDepotsOrTransporters(@NonNull RouteDepotAndTransportersResponse responseObject) {
        List<RouteTransporterOrDepot> sortedList;
        if (responseObject.pl == null) {
            return new ArrayList<>();
        }
        List<RouteTransporterOrDepot> nearByTransportersOrDepoList = new ArrayList<>();
        List<RouteTransporterOrDepot> nearByDepot = getNearByDepots(responseObject.pl.depots);
        List<RouteTransporterOrDepot> nearByTransporter = getNearByTransporters(responseObject.pl.transporters);
        if (nearByDepot != null && nearByDepot.size() > 0) {
            nearByTransportersOrDepoList.addAll(nearByDepot);
        }
        if (nearByTransporter != null && nearByTransporter.size() > 0) {
            nearByTransportersOrDepoList.addAll(nearByTransporter);
        }
        if (!nearByTransportersOrDepoList.isEmpty()) {
            sortedList = nearByTransportersOrDepoList;
            // Collections.sort is stable, so when two entries have equal distances the depot stays
            // ahead of the transporter. If reading a distance throws, the comparator returns 1 and
            // treats the first element of the pair as the larger one.
            Collections.sort(sortedList, new Comparator<RouteTransporterOrDepot>() {
                public int compare(RouteTransporterOrDepot o1, RouteTransporterOrDepot o2) {
                    try {
                        return Double.compare(o1.getDistance(), o2.getDistance());
                    } catch (Exception e) {
                        return 1;
                    }

                }
            });
        } else {
            sortedList = nearByTransportersOrDepoList;
        }
        return sortedList;
    }

    private List<RouteTransporterOrDepot> getNearByTransporters(List<RouteDepotAndTransportersResponse.Transporter> nearByTransporter) {
        RouteDepotAndTransportersResponse.Transporter transporter;
        RouteDepotAndTransportersResponse.LiveStatus liveStatus;
        RouteDepotAndTransportersResponse.Contact ownerContact;
        RouteTransporterOrDepot routeTransporterOrDepot;
        List<RouteTransporterOrDepot> nearByTransportersList = new ArrayList<>();
        // A null entry still yields an element with only default values. The output therefore
        // always has the same size and order as the input.
        for (int index = 0; index < nearByTransporter.size(); index++) {
            routeTransporterOrDepot = new RouteTransporterOrDepot();
            liveStatus = null;
            ownerContact = null;
            transporter = nearByTransporter.get(index);
            if (transporter != null) {
                routeTransporterOrDepot.setId(transporter.id);
                liveStatus = transporter.liveStatus;
                if (transporter.owner != null) {
                    ownerContact = transporter.owner.contact;
                }
            }
            if (liveStatus != null) {
                routeTransporterOrDepot.setDistance(liveStatus.distance);
                routeTransporterOrDepot.setAvailableWeight(liveStatus.capacity);
                routeTransporterOrDepot.setTimeToReach(liveStatus.ETA);
                routeTransporterOrDepot.setLastOnlineTimeStamp(liveStatus.lastSeen);
            }
            if (ownerContact != null) {
                routeTransporterOrDepot.setPhoneNumber(ownerContact.mobileNumber);
                routeTransporterOrDepot.setName(ownerContact.name);
            }
            nearByTransportersList.add(routeTransporterOrDepot);
        }
        return nearByTransportersList;
    }

    private List<RouteTransporterOrDepot> getNearByDepots(List<RouteDepotAndTransportersResponse.Depot> nearByDepots) {
        RouteDepotAndTransportersResponse.Depot depot;
        RouteDepotAndTransportersResponse.LiveStatus liveStatus;
        RouteDepotAndTransportersResponse.Contact contact;
        RouteTransporterOrDepot routeTransporterOrDepot;
        List<RouteTransporterOrDepot> routeTransporterOrDepotList = new ArrayList<>();
        for (int index = 0; index < nearByDepots.size(); index++) {
            routeTransporterOrDepot = new RouteTransporterOrDepot();
            liveStatus = null;
            contact = null;
            depot = nearByDepots.get(index);
            if (depot != null) {
                routeTransporterOrDepot.setId(depot.id);
                liveStatus = depot.liveStatus;
                if (depot.location != null) {
                    contact = depot.location.contact;
                }
            }
            if (liveStatus != null) {
                routeTransporterOrDepot.setDistance(liveStatus.distance);
                routeTransporterOrDepot.setAvailableWeight(liveStatus.capacity);
                routeTransporterOrDepot.setTimeToReach(liveStatus.ETA);
                routeTransporterOrDepot.setLastOnlineTimeStamp(liveStatus.lastSeen);
            }
            if (contact != null) {
                routeTransporterOrDepot.setPhoneNumber(contact.mobileNumber);
                routeTransporterOrDepot.setName(contact.name);
            }
            // The depot flag is set on every element from this list, including those built from
            // null entries.
            routeTransporterOrDepot.setDepot(true);
            routeTransporterOrDepotList.add(routeTransporterOrDepot);
        }
        return routeTransporterOrDepotList;
    }

    /**
     * Removes the stored override for the given id. This class does not touch its in-memory lists
     * here.
     */
    public void clearRouteOverrideTask(Context context, String routeOverrideId) {
        RouteOverridePreference.getInstance(context).clear(routeOverrideId);
    }
}
