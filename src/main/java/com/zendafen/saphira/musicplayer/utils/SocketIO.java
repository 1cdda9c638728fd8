/*
 * Wraps one Socket.IO client socket in a process-wide instance built from the URL that Helper
 * supplies. Subscribing and emitting connect on demand. Every call is skipped when the URL could
 * not be parsed and the socket stayed null.
 */
package com.zendafen.saphira.musicplayer.utils;

import android.content.Context;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;

public class SocketIO {

    private Socket socket;
    private static SocketIO instance = null;
    public static synchronized SocketIO getInstance(Context context) {
        if (instance == null) {
            instance = new SocketIO(Helper.getSockIoUrl(context));
        }
        return instance;
    }

    /**
     * Replaces the shared instance with one built from the current URL; objects already holding
     * the old instance keep its socket, and listeners registered there are not carried over.
     */
    public void reInitialize(Context context) {
        instance = new SocketIO(Helper.getSockIoUrl(context));
    }

    private SocketIO(String Url) {
        try {
            socket = IO.socket(Url);
        } catch (URISyntaxException e) {

        }
    }

    public void connect(){
        if(socket != null) {
            socket.connect();
        }
    }

    public void disconnect(){
        if(socket != null) {
            socket.disconnect();
        }
    }

    public void on(String event, Emitter.Listener fn){
        if(socket != null) {
            if(!socket.connected()){
                socket.connect();
            }
            // Only the first listener for an event is registered; a later call for the same event
            // with another listener is ignored, so off must run before a new listener takes
            // effect.
            if(!socket.hasListeners(event))
                socket.on(event, fn);
        }
    }

    public void off(String event, Emitter.Listener fn) {
        if(socket != null) {
            socket.off(event, fn);
        }
    }

    public void emit(String event, Object... arg){
        if(socket != null) {
            if(!socket.connected()){
                socket.connect();
            }
            socket.emit(event, arg);
        }
    }
}
