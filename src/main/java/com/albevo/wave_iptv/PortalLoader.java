/*
 * Fetches a JSON list of portals over HTTP on a new thread and reports to a PortalCallback on the
 * main thread. fetchPortals does the GET, reads the body and passes it to parsePortalsJson, which
 * turns each entry of the "portals" array into a Portal. Each fetch posts one callback:
 * onPortalsLoaded with the list, or onError with "HTTP error" for a non-200 status or "Network
 * error" for any exception.
 */
package com.albevo.wave_iptv;

import android.os.Handler;
import android.os.Looper;

import com.PanelUrl;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PortalLoader {


    /**
     * Called only on the main thread, through a Handler on the main looper.
     */
    private PortalCallback callback;

    public PortalLoader(PortalCallback callback) {
        this.callback = callback;
    }


    /**
     * Parse le JSON récupéré depuis l'URL et extrait la liste des portails
     *
     * @param jsonString Chaîne JSON à parser
     * @return Liste des portails extraites du JSON
     */
    private List<Portal> parsePortalsJson(String jsonString) {
        List<Portal> portals = new ArrayList<>();

        try {
            // A malformed body, a missing "portals" key or an entry without id, name or url ends
            // parsing, but the portals read so far are still returned. For example [valid, missing
            // name, valid] yields a list with one portal, never null.
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray portalsArray = jsonObject.getJSONArray("portals");

            // Parcourir chaque élément du tableau de portails
            for (int i = 0; i < portalsArray.length(); i++) {
                JSONObject portalJson = portalsArray.getJSONObject(i);

                // Extraire les données du portail
                String id = portalJson.getString("id");
                String name = portalJson.getString("name");
                String url = portalJson.getString("url");

                // Créer un objet Portal et l'ajouter à la liste
                Portal portal = new Portal(id, name, url);
                portals.add(portal);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return portals;
    }


    /**
     * Récupère la liste des portails
     */
    public void fetchPortals() {
        // A new Thread per call, so two calls run two independent requests, each posting its own
        // callback.
        new Thread(new Runnable() {

            public void run() {
                HttpURLConnection connection = null;
                try {

                    URL url = new URL(PanelUrl._panelUrl);
                    connection = (HttpURLConnection) url.openConnection();

                    connection.setRequestMethod("GET");
                    // Ten seconds each for connecting and for reading; a timeout is an exception
                    // and ends in "Network error".
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);

                    int responseCode = connection.getResponseCode();
                    // Any status other than 200, other 2xx codes included, is reported as "HTTP
                    // error".
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(connection.getInputStream())
                        );
                        StringBuilder response = new StringBuilder();
                        String line;

                        while ((line = reader.readLine()) != null) {
                            // readLine strips the line breaks; JSON does not need them.
                            response.append(line);
                        }

                        reader.close();

                        // Parsing runs here on the background thread; the list is final so the
                        // posted Runnable can capture it.
                        final List<Portal> portals = parsePortalsJson(response.toString());
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                callback.onPortalsLoaded(portals);
                            }
                        });

                    } else {

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                callback.onError("HTTP error");
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            callback.onError("Network error");
                        }
                    });
                } finally {
                    // Runs on success, HTTP error and exception alike.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }

        }).start();
    }


}
