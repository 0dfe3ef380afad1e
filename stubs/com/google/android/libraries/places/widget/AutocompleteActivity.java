// Stand-in for the Places SDK's AutocompleteActivity: a search box (id android.R.id.input) over a
// ListView (id android.R.id.list) of the places in stubs/data/places.tsv (of the country asked for,
// if any), narrowed as the user types; a tap on a row ends it with RESULT_OK and the Place (only the
// fields asked for) for Autocomplete.getPlaceFromIntent. Back ends it with RESULT_CANCELED; a place
// list it cannot read ends it with RESULT_ERROR and a Status for Autocomplete.getStatusFromIntent.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.ListaLugares;
import com.google.android.libraries.places.api.model.Place;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;

    private final List<Place> lugares = new ArrayList<>();
    private final List<Place> visibles = new ArrayList<>();
    private final List<Place.Field> campos = new ArrayList<>();
    private BaseAdapter adaptador;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mode extra is never read, so FULLSCREEN and OVERLAY look the same here, unlike the
        // SDK, which draws the two modes differently.
        Intent intent = getIntent();
        ArrayList<String> nombresCampos = intent.getStringArrayListExtra(Autocomplete.EXTRA_CAMPOS);
        if (nombresCampos != null)
            for (String nombre : nombresCampos)
                campos.add(Place.Field.valueOf(nombre));
        String pais = intent.getStringExtra(Autocomplete.EXTRA_PAIS);

        try {
            for (ListaLugares.Lugar lugar : ListaLugares.leer())
                if (pais == null || pais.equalsIgnoreCase(lugar.pais))
                    lugares.add(lugar.place);
        } catch (IOException e) {
            Intent error = new Intent();
            // 13 is CommonStatusCodes.ERROR.
            error.putExtra(Autocomplete.EXTRA_ESTADO, new Status(13, "No se pudo leer la lista de lugares: " + e.getMessage()));
            setResult(RESULT_ERROR, error);
            finish();
            return;
        }

        LinearLayout columna = new LinearLayout(this);
        columna.setOrientation(LinearLayout.VERTICAL);
        EditText busqueda = new EditText(this);
        busqueda.setId(android.R.id.input);
        busqueda.setHint("Buscar");
        busqueda.setSingleLine(true);
        columna.addView(busqueda, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ListView lista = new ListView(this);
        lista.setId(android.R.id.list);
        columna.addView(lista, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(columna);

        adaptador = new BaseAdapter() {
            @Override
            public int getCount() {
                return visibles.size();
            }

            @Override
            public Place getItem(int position) {
                return visibles.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View fila = convertView != null ? convertView
                        : getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
                ((TextView) fila.findViewById(android.R.id.text1)).setText(visibles.get(position).getName());
                ((TextView) fila.findViewById(android.R.id.text2)).setText(visibles.get(position).getAddress());
                return fila;
            }
        };
        lista.setAdapter(adaptador);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent resultado = new Intent();
                resultado.putExtra(Autocomplete.EXTRA_LUGAR, ListaLugares.conCampos(visibles.get(position), campos));
                setResult(RESULT_OK, resultado);
                finish();
            }
        });
        busqueda.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filtrar(s.toString());
            }
        });
        // With an empty query every place of the list is shown, while the SDK's widget offers no
        // predictions before the user types.
        filtrar("");
    }

    /**
     * Matching is local, keeping a place when every word of the query appears in its name, address
     * or types, whereas the SDK asks the Places service for its predictions.
     */
    private void filtrar(String consulta) {
        visibles.clear();
        for (Place lugar : lugares)
            if (ListaLugares.coincide(lugar, consulta))
                visibles.add(lugar);
        adaptador.notifyDataSetChanged();
    }
}
