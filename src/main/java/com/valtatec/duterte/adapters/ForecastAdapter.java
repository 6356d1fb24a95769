/*
 * Inflates a row_forecast row per Forecast and keeps its four text views in ForecastHolder. Each
 * bind copies the day, date, temperature and description strings into those views unchanged, with
 * no formatting or unit added. The adapter reads the caller's list directly, so its size is the
 * row count at each layout, and edits appear only after the adapter is notified.
 */
package com.valtatec.duterte.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtatec.duterte.R;
import com.valtatec.duterte.models.Forecast;

import java.util.List;

/**
 * One row per forecast day: day, date, temperature and description.
 */
public class ForecastAdapter extends RecyclerView.Adapter<ForecastAdapter.ForecastHolder> {

    private Context context;
    private List<Forecast> forecasts;

    public ForecastAdapter(Context context, List<Forecast> forecasts) {
        this.context = context;
        this.forecasts = forecasts;
    }

    @Override
    public ForecastHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ForecastHolder(LayoutInflater.from(context).inflate(R.layout.row_forecast, parent, false));
    }

    @Override
    public void onBindViewHolder(ForecastHolder holder, int position) {
        Forecast forecast = forecasts.get(position);
        holder.dayText.setText(forecast.getDay());
        holder.dateText.setText(forecast.getDate());
        // getTemp returns a String, so setText shows it as text. An int passed here would be taken
        // as a resource id.
        holder.tempText.setText(forecast.getTemp());
        holder.descText.setText(forecast.getText());
    }

    @Override
    public int getItemCount() {
        return forecasts.size();
    }

    static class ForecastHolder extends RecyclerView.ViewHolder {
        TextView dayText;
        TextView dateText;
        TextView tempText;
        TextView descText;

        /**
         * Each view is looked up once, when the holder is created.
         */
        ForecastHolder(View itemView) {
            super(itemView);
            dayText = (TextView) itemView.findViewById(R.id.rowForecastDay);
            dateText = (TextView) itemView.findViewById(R.id.rowForecastDate);
            tempText = (TextView) itemView.findViewById(R.id.rowForecastTemp);
            descText = (TextView) itemView.findViewById(R.id.rowForecastText);
        }
    }
}
