/*
 * Shows a list of TabFavoritosObj in a ListView, one lista_favoritos_item row each, with the code,
 * title, address and city. The adapter holds the caller's list itself, so changes made to that
 * list appear after notifyDataSetChanged. tx_bairro is not shown.
 */
package br.com.renravik.baseadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.renravik.R;
import br.com.renravik.obj.TabFavoritosObj;

import java.util.ArrayList;

// Lista dos enderecos favoritos do passageiro
public class ListaFavoritosAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final ArrayList<TabFavoritosObj> lista;

	public ListaFavoritosAdapter(Context context, ArrayList<TabFavoritosObj> lista) {
		this.inflater = LayoutInflater.from(context);
		this.lista = lista;
	}

	@Override
	public int getCount() {
		return lista.size();
	}

	@Override
	public Object getItem(int position) {
		return lista.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, not cd_codigo, so ids move when items are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(R.layout.lista_favoritos_item, parent, false);
		// A recycled convertView still holds an earlier row's text. All four fields are set on
		// every call, so no stale value remains.
		TabFavoritosObj favorito = lista.get(position);

		((TextView) view.findViewById(R.id.lstFavoritosCod)).setText(String.valueOf(favorito.getCd_codigo()));
		((TextView) view.findViewById(R.id.lstFavoritosTitulo)).setText(favorito.getTx_titulo());
		((TextView) view.findViewById(R.id.lstFavoritosEndereco)).setText(favorito.getTx_endereco());
		((TextView) view.findViewById(R.id.lstFavoritosCidade)).setText(favorito.getTx_cidade());
		return view;
	}
}
