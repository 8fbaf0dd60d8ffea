/*
 * Bridges a bound FloatingFaceBubbleService to a ConnectionListener. On connection it unwraps the
 * local binder to get the service object, keeps it and hands it on with true; on disconnection it
 * drops the reference and reports null with false.
 */
package com.solrania.tusker.view;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.solrania.tusker.services.FloatingFaceBubbleService;

public class ServiceComm implements ServiceConnection {

    private ConnectionListener listener;
    private FloatingFaceBubbleService service;

    public ServiceComm(ConnectionListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

        // getServerInstance() returns a reference to our service.
        FloatingFaceBubbleService.LocalBinder localService =
                (FloatingFaceBubbleService.LocalBinder) service;
        this.service = localService.getServerInstance();
        listener.getInstance(this.service, true);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Android calls this when the connection is lost, not on a normal unbind.
        service = null;
        listener.getInstance(null, false);
    }
}
