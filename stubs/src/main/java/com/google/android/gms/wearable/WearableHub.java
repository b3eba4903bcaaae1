// Part of the stand-in for the Wearable data layer (com.google.android.gms.wearable), behind
// Wearable.DataApi / MessageApi / NodeApi; not the real library. It links the phone program
// (MyWearableListenerService, ActionGroupActivity) and the watch program (UserDataActivity,
// CurriculumActivity) over loopback.
//
// Nodes: each app on the link is one node whose id (and display name) is the package name of the Context
// its GoogleApiClient or WearableListenerService was made with. A node joins the link the first time one
// of its clients uses the data layer or its WearableListenerService is created. NodeApi.getConnectedNodes
// lists every other node. (Two apps in one JVM are two nodes when their Contexts name different packages,
// e.g. a test may give one side a ContextWrapper whose getPackageName() answers another name.)
//
// Messages: MessageApi.sendMessage to a node reaches that node's MessageListeners whose client is still
// connected and its WearableListenerServices; to an unknown node it fails with status 4000 (target node
// not connected). Data: DataApi.putDataItem stores the item under wear://<sender node><path> and every
// node's connected DataListeners and services get a DataEventBuffer with it.
// All deliveries and results are posted to the receiving program's main looper (under Robolectric that
// program must idle its main looper for them to run).
//
// Two programs in two JVMs: set the Java system property wearable.hub.port (e.g. 18091) in both. The
// first program to use the data layer listens on 127.0.0.1:<port> and the other connects to it; nodes,
// messages and data items then pass between them. If the listening program ends, the other loses the
// link (its remote nodes disappear). Without the property everything stays inside the JVM.
package com.google.android.gms.wearable;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds every node, listener registration and stored item in one shared instance, and each public
 * call and each frame handler takes its lock before touching them. A call first makes sure its own
 * node exists through localNode; the first local node ever created also sets up the TCP link. A
 * message goes straight to a node in this JVM, or else as a frame to the upstream peer, or to the
 * peer that announced the target. Deliveries gather the receiving listeners under the lock and
 * call them later on the main looper, outside it. The listening JVM relays node lists, messages
 * and data items among all its connected peers.
 */
final class WearableHub implements DataApi, MessageApi, NodeApi {
    static final WearableHub INSTANCE = new WearableHub();

    private static final String TAG = "WearableHub";
    private static final String PORT_PROPERTY = "wearable.hub.port";
    private static final int TARGET_NODE_NOT_CONNECTED = 4000;

    private static final byte FRAME_NODE = 1;
    private static final byte FRAME_LIST = 2;
    private static final byte FRAME_MESSAGE = 3;
    private static final byte FRAME_DATA = 4;

    private static final class Registration<L> {
        final GoogleApiClient client;
        final L listener;

        Registration(GoogleApiClient client, L listener) {
            this.client = client;
            this.listener = listener;
        }
    }

    private static final class LocalNode {
        final List<Registration<MessageListener>> messageListeners = new ArrayList<>();
        final List<Registration<DataListener>> dataListeners = new ArrayList<>();
        final List<WearableListenerService> services = new ArrayList<>();
    }

    private final Map<String, LocalNode> localNodes = new LinkedHashMap<>();
    private final Set<String> remoteNodes = new LinkedHashSet<>();
    private final Map<String, DataItem> dataItems = new LinkedHashMap<>();
    private int nextRequestId = 1;

    // Loopback TCP link (only with wearable.hub.port): either this JVM listens (peers, remoteOwner) or it is
    // connected to the listening one (upstream).
    private boolean linkTried;
    private final List<Peer> peers = new ArrayList<>();
    private final Map<String, Peer> remoteOwner = new HashMap<>();
    private Peer upstream;

    private WearableHub() {
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static String nodeIdOf(Context context) {
        return context.getPackageName();
    }

    private static Node node(final String id) {
        return new Node() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getDisplayName() {
                // The display name is the node id here, while Play services gives a readable
                // device name that differs from the id.
                return id;
            }
        };
    }

    // ---- nodes ----

    private synchronized LocalNode localNode(String id) {
        LocalNode node = localNodes.get(id);
        if (node == null) {
            node = new LocalNode();
            localNodes.put(id, node);
            remoteNodes.remove(id);
            if (!linkTried) {
                startLink();
            } else {
                announceLocalNode(id);
            }
        }
        return node;
    }

    private LocalNode localNode(GoogleApiClient client) {
        return localNode(nodeIdOf(client.getContext()));
    }

    synchronized void registerService(WearableListenerService service) {
        LocalNode node = localNode(nodeIdOf(service));
        if (!node.services.contains(service)) {
            node.services.add(service);
        }
    }

    synchronized void unregisterService(WearableListenerService service) {
        for (LocalNode node : localNodes.values()) {
            node.services.remove(service);
        }
    }

    @Override
    public synchronized PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        String own = nodeIdOf(client.getContext());
        localNode(own);
        Set<String> ids = new LinkedHashSet<>(localNodes.keySet());
        ids.addAll(remoteNodes);
        ids.remove(own);
        final List<Node> nodes = new ArrayList<>();
        for (String id : ids) {
            nodes.add(node(id));
        }
        return PendingResults.immediatePendingResult((GetConnectedNodesResult) new GetConnectedNodesResult() {
            @Override
            public List<Node> getNodes() {
                return Collections.unmodifiableList(nodes);
            }

            @Override
            public Status getStatus() {
                return Status.RESULT_SUCCESS;
            }
        });
    }

    // ---- listeners ----

    private static <L> void removeDisconnected(List<Registration<L>> registrations) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            if (!registrations.get(i).client.isConnected()) {
                registrations.remove(i);
            }
        }
    }

    private static <L> void remove(List<Registration<L>> registrations, L listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            if (registrations.get(i).listener == listener) {
                registrations.remove(i);
            }
        }
    }

    @Override
    public synchronized PendingResult<Status> addListener(GoogleApiClient client, MessageListener listener) {
        LocalNode node = localNode(client);
        removeDisconnected(node.messageListeners);
        node.messageListeners.add(new Registration<>(client, listener));
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    @Override
    public synchronized PendingResult<Status> removeListener(GoogleApiClient client, MessageListener listener) {
        remove(localNode(client).messageListeners, listener);
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    @Override
    public synchronized PendingResult<Status> addListener(GoogleApiClient client, DataListener listener) {
        LocalNode node = localNode(client);
        removeDisconnected(node.dataListeners);
        node.dataListeners.add(new Registration<>(client, listener));
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    @Override
    public synchronized PendingResult<Status> removeListener(GoogleApiClient client, DataListener listener) {
        remove(localNode(client).dataListeners, listener);
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    // ---- messages ----

    @Override
    public synchronized PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path,
                                                                     byte[] data) {
        String from = nodeIdOf(client.getContext());
        localNode(from);
        final int requestId = nextRequestId++;
        final Status status;
        if (localNodes.containsKey(nodeId)) {
            deliverMessage(requestId, from, nodeId, path, data);
            status = Status.RESULT_SUCCESS;
        } else if (remoteNodes.contains(nodeId) && sendMessageFrame(requestId, from, nodeId, path, data)) {
            status = Status.RESULT_SUCCESS;
        } else {
            status = new Status(TARGET_NODE_NOT_CONNECTED, "target node not connected: " + nodeId);
        }
        // This result is already complete when sendMessage returns, whereas the Play services
        // PendingResult of sendMessage completes later, once the send has been attempted.
        return PendingResults.immediatePendingResult((SendMessageResult) new SendMessageResult() {
            @Override
            public int getRequestId() {
                return requestId;
            }

            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    private void deliverMessage(final int requestId, final String from, final String to, final String path,
                                final byte[] data) {
        final MessageEvent event = new MessageEvent() {
            @Override
            public int getRequestId() {
                return requestId;
            }

            @Override
            public String getPath() {
                return path;
            }

            @Override
            public byte[] getData() {
                return data;
            }

            @Override
            public String getSourceNodeId() {
                return from;
            }
        };
        post(new Runnable() {
            @Override
            public void run() {
                List<MessageListener> listeners = new ArrayList<>();
                synchronized (WearableHub.this) {
                    LocalNode node = localNodes.get(to);
                    if (node == null) {
                        return;
                    }
                    for (Registration<MessageListener> registration : node.messageListeners) {
                        if (registration.client.isConnected()) {
                            listeners.add(registration.listener);
                        }
                    }
                    // Services receive messages here on the main looper together with the other
                    // listeners; in Play services, WearableListenerService callbacks run on a
                    // background thread.
                    listeners.addAll(node.services);
                }
                for (MessageListener listener : listeners) {
                    listener.onMessageReceived(event);
                }
            }
        });
    }

    // ---- data items ----

    @Override
    public synchronized PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        String from = nodeIdOf(client.getContext());
        localNode(from);
        final DataItem item = new DataItem("wear://" + from + request.getPath(), request.dataMap.copy());
        // Every put notifies all listeners, even when the same path is stored again with an
        // identical DataMap, and the event is always TYPE_CHANGED; the real data layer reports an
        // item only when its content has changed.
        applyDataItem(item);
        sendDataFrame(item, null);
        return PendingResults.immediatePendingResult((DataItemResult) new DataItemResult() {
            @Override
            public DataItem getDataItem() {
                return item;
            }

            @Override
            public Status getStatus() {
                return Status.RESULT_SUCCESS;
            }
        });
    }

    private synchronized void applyDataItem(final DataItem item) {
        dataItems.put(item.uriString(), item);
        post(new Runnable() {
            @Override
            public void run() {
                List<DataListener> listeners = new ArrayList<>();
                synchronized (WearableHub.this) {
                    for (LocalNode node : localNodes.values()) {
                        for (Registration<DataListener> registration : node.dataListeners) {
                            if (registration.client.isConnected()) {
                                listeners.add(registration.listener);
                            }
                        }
                        listeners.addAll(node.services);
                    }
                }
                for (DataListener listener : listeners) {
                    listener.onDataChanged(new DataEventBuffer(
                            Collections.singletonList(new DataEvent(DataEvent.TYPE_CHANGED, item))));
                }
            }
        });
    }

    // ---- loopback TCP link ----

    private void startLink() {
        linkTried = true;
        String value = System.getProperty(PORT_PROPERTY);
        if (value == null || value.trim().isEmpty()) {
            return;
        }
        final int port;
        try {
            port = Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            Log.w(TAG, "bad " + PORT_PROPERTY + ": " + value);
            return;
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        try {
            final ServerSocket serverSocket = new ServerSocket(port, 50, loopback);
            Thread acceptor = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            Socket socket = serverSocket.accept();
                            Peer peer = new Peer(socket);
                            synchronized (WearableHub.this) {
                                peers.add(peer);
                                peer.sendList(allNodeIds());
                            }
                            peer.start();
                        } catch (IOException e) {
                            Log.w(TAG, "link: accept failed", e);
                            return;
                        }
                    }
                }
            }, "wearable-hub-accept");
            acceptor.setDaemon(true);
            acceptor.start();
            Log.i(TAG, "link: listening on " + loopback.getHostAddress() + ":" + port);
        } catch (IOException portTaken) {
            try {
                Socket socket = new Socket(loopback, port);
                Peer peer = new Peer(socket);
                // The listening side starts with the list of its nodes: read it before going on, so that
                // getConnectedNodes right after joining already sees them.
                socket.setSoTimeout(5000);
                peer.handle(peer.in.readByte());
                socket.setSoTimeout(0);
                upstream = peer;
                for (String id : localNodes.keySet()) {
                    announceLocalNode(id);
                }
                peer.start();
                Log.i(TAG, "link: connected to " + loopback.getHostAddress() + ":" + port);
            } catch (IOException e) {
                Log.w(TAG, "link: cannot listen on or connect to port " + port, e);
            }
        }
    }

    private synchronized List<String> allNodeIds() {
        List<String> ids = new ArrayList<>(localNodes.keySet());
        for (String id : remoteOwner.keySet()) {
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    private synchronized void broadcastList() {
        List<String> ids = allNodeIds();
        for (Peer peer : new ArrayList<>(peers)) {
            peer.sendList(ids);
        }
    }

    private synchronized void announceLocalNode(String id) {
        if (upstream != null) {
            upstream.sendNode(id);
        } else if (!peers.isEmpty()) {
            broadcastList();
        }
    }

    private synchronized boolean sendMessageFrame(int requestId, String from, String to, String path, byte[] data) {
        Peer target = upstream != null ? upstream : remoteOwner.get(to);
        return target != null && target.sendMessage(requestId, from, to, path, data);
    }

    private synchronized void sendDataFrame(DataItem item, Peer except) {
        if (upstream != null) {
            if (upstream != except) {
                upstream.sendData(item);
            }
            return;
        }
        for (Peer peer : new ArrayList<>(peers)) {
            if (peer != except) {
                peer.sendData(item);
            }
        }
    }

    private synchronized void peerClosed(Peer peer) {
        if (peer == upstream) {
            upstream = null;
            remoteNodes.clear();
            return;
        }
        peers.remove(peer);
        for (String id : new ArrayList<>(remoteOwner.keySet())) {
            if (remoteOwner.get(id) == peer) {
                remoteOwner.remove(id);
                remoteNodes.remove(id);
            }
        }
        broadcastList();
    }

    /** One socket of the link: frames are written under the Peer's lock and read on its own thread. */
    private final class Peer implements Runnable {
        final Socket socket;
        final DataInputStream in;
        final DataOutputStream out;

        Peer(Socket socket) throws IOException {
            this.socket = socket;
            this.in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        }

        void start() {
            Thread reader = new Thread(this, "wearable-hub-peer");
            reader.setDaemon(true);
            reader.start();
        }

        @Override
        public void run() {
            try {
                while (true) {
                    handle(in.readByte());
                }
            } catch (IOException e) {
                Log.i(TAG, "link: peer closed");
            } finally {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
                peerClosed(this);
            }
        }

        void handle(byte type) throws IOException {
            switch (type) {
                case FRAME_NODE: {
                    String id = readString();
                    synchronized (WearableHub.this) {
                        if (!localNodes.containsKey(id)) {
                            remoteOwner.put(id, this);
                            remoteNodes.add(id);
                        }
                        broadcastList();
                    }
                    break;
                }
                case FRAME_LIST: {
                    int count = in.readInt();
                    List<String> ids = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        ids.add(readString());
                    }
                    synchronized (WearableHub.this) {
                        remoteNodes.clear();
                        for (String id : ids) {
                            if (!localNodes.containsKey(id)) {
                                remoteNodes.add(id);
                            }
                        }
                    }
                    break;
                }
                case FRAME_MESSAGE: {
                    int requestId = in.readInt();
                    String from = readString();
                    String to = readString();
                    String path = readString();
                    int length = in.readInt();
                    byte[] data = null;
                    if (length >= 0) {
                        data = new byte[length];
                        in.readFully(data);
                    }
                    synchronized (WearableHub.this) {
                        if (localNodes.containsKey(to)) {
                            deliverMessage(requestId, from, to, path, data);
                        } else {
                            Peer owner = remoteOwner.get(to);
                            if (owner != null) {
                                owner.sendMessage(requestId, from, to, path, data);
                            }
                        }
                    }
                    break;
                }
                case FRAME_DATA: {
                    String uri = readString();
                    int count = in.readInt();
                    DataMap map = new DataMap();
                    for (int i = 0; i < count; i++) {
                        String key = readString();
                        map.putString(key, readString());
                    }
                    DataItem item = new DataItem(uri, map);
                    applyDataItem(item);
                    sendDataFrame(item, this);
                    break;
                }
                default:
                    throw new IOException("unknown frame " + type);
            }
        }

        synchronized void sendNode(String id) {
            try {
                out.writeByte(FRAME_NODE);
                writeString(id);
                out.flush();
            } catch (IOException e) {
                Log.w(TAG, "link: send failed", e);
            }
        }

        synchronized void sendList(List<String> ids) {
            try {
                out.writeByte(FRAME_LIST);
                out.writeInt(ids.size());
                for (String id : ids) {
                    writeString(id);
                }
                out.flush();
            } catch (IOException e) {
                Log.w(TAG, "link: send failed", e);
            }
        }

        synchronized boolean sendMessage(int requestId, String from, String to, String path, byte[] data) {
            try {
                out.writeByte(FRAME_MESSAGE);
                out.writeInt(requestId);
                writeString(from);
                writeString(to);
                writeString(path);
                if (data == null) {
                    out.writeInt(-1);
                } else {
                    out.writeInt(data.length);
                    out.write(data);
                }
                out.flush();
                return true;
            } catch (IOException e) {
                Log.w(TAG, "link: send failed", e);
                return false;
            }
        }

        synchronized void sendData(DataItem item) {
            try {
                out.writeByte(FRAME_DATA);
                writeString(item.uriString());
                out.writeInt(item.dataMap.values.size());
                for (Map.Entry<String, String> entry : item.dataMap.values.entrySet()) {
                    writeString(entry.getKey());
                    writeString(entry.getValue());
                }
                out.flush();
            } catch (IOException e) {
                Log.w(TAG, "link: send failed", e);
            }
        }

        private void writeString(String value) throws IOException {
            if (value == null) {
                out.writeInt(-1);
                return;
            }
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            out.writeInt(bytes.length);
            out.write(bytes);
        }

        private String readString() throws IOException {
            int length = in.readInt();
            if (length < 0) {
                return null;
            }
            byte[] bytes = new byte[length];
            in.readFully(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }
}
