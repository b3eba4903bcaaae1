/*
 * Part of the stand-in for the app's backend server (see BackendServer); not the real server.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Store purchases and subscriptions the app reports. They are recorded and listed as orders; the
 * stand-in cannot verify a store receipt, so recording one grants nothing.
 */
final class PurchaseRoutes {
    private PurchaseRoutes() {
    }

    static void register(Router r, Store store) {
        r.add("POST", "/purchases", req -> record(store, req, "purchase"));
        r.add("POST", "/subscriptions", req -> record(store, req, "subscription"));

        r.add("POST", "/purchases/orders", req -> {
            String me = J.blank(req.s("ownerId")) ? req.user.id : req.s("ownerId");
            JsonArray list = new JsonArray();
            for (int i = store.orders.size() - 1; i >= 0; i--) {
                Store.Order order = store.orders.get(i);
                if (order.ownerId.equals(me)) {
                    JsonObject o = J.obj();
                    J.put(o, "productName", order.productName);
                    o.addProperty("orderDTUTC", order.orderDTUTC);
                    o.addProperty("classNo", 0);
                    o.addProperty("leftClassNo", 0);
                    o.addProperty("total", 0);
                    o.addProperty("leftAmount", 0);
                    o.add("userData", store.userJson(store.find(me)));
                    list.add(o);
                }
            }
            JsonObject o = J.obj();
            o.add("orders", list);
            return o;
        });
    }

    private static JsonObject record(Store store, Req req, String kind) {
        Store.Account a = store.need(J.blank(req.s("ownerId")) ? req.user.id : req.s("ownerId"));
        JsonObject receipt = req.o("receipt") == null ? J.obj() : req.o("receipt");
        Store.Order order = new Store.Order();
        order.id = Store.newId();
        order.ownerId = a.id;
        order.kind = kind;
        order.productName = J.str(receipt, "sku");
        order.orderId = J.str(receipt, "orderId");
        order.store = req.s("store");
        long purchaseTime = J.lng(receipt, "purchaseTime");
        order.orderDTUTC = purchaseTime > 0 ? purchaseTime / 1000 : Store.now();
        store.orders.add(order);
        return J.obj();
    }
}
