/*
 * Each row shows a CurrencyRate's code, its rate text, and the current amount multiplied by that
 * rate, formatted by one shared DecimalFormat. setAmount only stores the value. Rows already bound
 * keep their old figure until they are bound again.
 */
package com.valtatec.duterte.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtatec.duterte.R;
import com.valtatec.duterte.models.CurrencyRate;

import java.text.DecimalFormat;
import java.util.List;

/**
 * One row per rate: its code, its rate and the amount converted at that rate.
 */
public class RateAdapter extends RecyclerView.Adapter<RateAdapter.RateHolder> {

    /**
     * The format shows at most four decimals and drops trailing zeros. For example, an amount of
     * 100 at rate "0.0197" gives 1.97 and shows "1.97", and a zero amount shows "0". The symbols
     * follow the default locale.
     */
    private static DecimalFormat amountFormat = new DecimalFormat("0.####");

    private Context context;
    private List<CurrencyRate> rates;
    /**
     * Stays zero until setAmount is called.
     */
    private double amount;

    public RateAdapter(Context context, List<CurrencyRate> rates) {
        this.context = context;
        this.rates = rates;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    @Override
    public RateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RateHolder(LayoutInflater.from(context).inflate(R.layout.row_rate, parent, false));
    }

    @Override
    public void onBindViewHolder(RateHolder holder, int position) {
        CurrencyRate rate = rates.get(position);
        holder.codeText.setText(rate.getCode());
        holder.rateText.setText(rate.getRate());
        // A null or non-numeric rate makes parseDouble throw during binding.
        holder.amountText.setText(amountFormat.format(amount * Double.parseDouble(rate.getRate())));
    }

    @Override
    public int getItemCount() {
        return rates.size();
    }

    static class RateHolder extends RecyclerView.ViewHolder {
        TextView codeText;
        TextView rateText;
        TextView amountText;

        RateHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.rowRateCode);
            rateText = (TextView) itemView.findViewById(R.id.rowRateValue);
            amountText = (TextView) itemView.findViewById(R.id.rowRateAmount);
        }
    }
}
