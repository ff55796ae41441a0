package standin.server;

/**
 * Test support: sets a stand-in order paid, as the payment provider's notice would on a real
 * backend, and extends the buyer's VIP time by its card days. Only tests can do this.
 */
public final class PaidOrders {

    private PaidOrders() {
    }

    public static void markPaid(StandInServer server, String orderId) {
        synchronized (server.store) {
            Store.Order order = server.store.orders.get(orderId);
            order.paid = true;
            Store.User buyer = server.store.users.get(order.userId);
            long now = System.currentTimeMillis();
            buyer.vipUntil = Math.max(buyer.vipUntil, now) + Long.parseLong(order.cardTime) * Store.DAY_MS;
        }
    }
}
