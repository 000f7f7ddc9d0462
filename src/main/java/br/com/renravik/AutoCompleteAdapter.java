/*
 * Fills an AutoCompleteTextView with address suggestions. The Filter from getFilter sends the
 * typed text to the Places Autocomplete service through JTPLocationBean.ConsultaGoogle and keeps
 * the description of each prediction. Android runs performFiltering on a worker thread, so the
 * blocking request stays off the UI thread. publishResults then replaces this adapter's list on
 * the UI thread.
 */
package br.com.renravik;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import br.com.renravik.location.JTPLocationBean;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// Sugestoes de endereco (Google Places Autocomplete) para os campos AutoCompleteTextView
public class AutoCompleteAdapter extends ArrayAdapter<String> {

	private static final String URL_AUTOCOMPLETE = "http://maps.googleapis.com/maps/api/place/autocomplete/json";

	public AutoCompleteAdapter(Context context) {
		super(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>());
	}

	@Override
	public Filter getFilter() {
		return new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence texto) {
				ArrayList<String> sugestoes = new ArrayList<String>();
				// A null text, which the Filter passes when the field is cleared, makes no request
				// and gives an empty list.
				if (texto != null) {
					try {
						JSONArray previsoes = new JSONObject(JTPLocationBean.ConsultaGoogle(URL_AUTOCOMPLETE
								+ "?sensor=false&language=pt-BR&input=" + URLEncoder.encode(texto.toString(), "UTF-8")))
								.getJSONArray("predictions");
						for (int i = 0; i < previsoes.length(); i++) {
							sugestoes.add(previsoes.getJSONObject(i).getString("description"));
						}
					} catch (Exception ex) {
						Log.i("AutoComplete", String.valueOf(ex.getMessage()));
					}
				}
				FilterResults resultado = new FilterResults();
				resultado.values = sugestoes;
				resultado.count = sugestoes.size();
				return resultado;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence texto, FilterResults resultado) {
				// Turning automatic notification off keeps clear and addAll from each refreshing
				// the list, so the view updates once, at notifyDataSetChanged.
				setNotifyOnChange(false);
				clear();
				if (resultado != null && resultado.values != null) {
					addAll((ArrayList<String>) resultado.values);
				}
				notifyDataSetChanged();
			}
		};
	}
}
