package app.session;

import android.util.Log;

import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;

/**
 * Tâche de requête Billing.
 * 0 : détails des produits d'abonnement, autre : abonnements actifs.
 */
public final class BillingQueryTask implements Runnable {

    public final int kind;
    public final BillingManager manager;

    /**
     * Constructeur.
     * @param manager L'instance du BillingManager.
     * @param kind Le type de requête à exécuter (0: Détails Produit, autre: Abonnements Actifs).
     */
    public BillingQueryTask(BillingManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    /**
     * Exécute l'action de requête Billing.
     */
    @Override
    public final void run() {
        // Kind 0 builds a details query for the single monthly subscription product. Any other
        // kind builds an active-subscriptions query. Both branches end in throw null, which raises
        // a NullPointerException, so run never returns normally.
        switch (kind) {
            case 0: {
                Log.d("BillingManager", "Début de la requête des détails produits");
                ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                // The product type "subs" marks a subscription in the Billing library. The list
                // holds exactly one product.
                productList.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("wave_iptv_monthly_25")
                        .setProductType("subs")
                        .build());
                QueryProductDetailsParams.newBuilder().setProductList(productList).build();
                Log.d("BillingManager", "Requête des abonnements pour: wave_iptv_monthly_25");
                // Aucun client Billing n'existe : le billing est désactivé
                throw null;
            }
            default: {
                Log.d("BillingManager", "Requête des abonnements actifs");
                QueryPurchasesParams.newBuilder().setProductType("subs").build();
                // Aucun client Billing n'existe : le billing est désactivé
                throw null;
            }
        }
    }
}
