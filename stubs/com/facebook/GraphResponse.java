// Stand-in for the Facebook SDK's com.facebook.GraphResponse: the answer to a Graph request. The
// stand-in's Graph service (com.facebook.internal.ServicioFacebook) answers with a JSON object;
// getJSONObject gives it, or null when the answer is an error ({"error": {...}}).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject respuesta;

    GraphResponse(JSONObject respuesta) {
        this.respuesta = respuesta;
    }

    public JSONObject getJSONObject() {
        return respuesta.has("error") ? null : respuesta;
    }
}
