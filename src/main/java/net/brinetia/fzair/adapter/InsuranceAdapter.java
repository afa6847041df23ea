/*
 * Lists insurance policies with one row per insured person. The constructor flattens each order's
 * policyholder results into separate rows, and each row repeats the order-level number, route,
 * flight date and statuses. Rows show the policy number, a status label, the departure-arrival
 * route, the flight date and the insured name. The flattening runs once, at construction, so later
 * changes to the source list don't show.
 */
package net.brinetia.fzair.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.bean.InsuranceOrderedBean;

public class InsuranceAdapter extends BaseAdapter {
    private Context context;
    private List<InsuranceOrderedBean.InsureResults> insures;
    /**
     * Flattened rows, built by flatten and read by every other method in place of insures.
     */
    private List<InsuranceOrderedBean.InsureResult> insureResults = new ArrayList<>();

    public InsuranceAdapter(Context context, List<InsuranceOrderedBean.InsureResults> insures) {
        this.context = context;
        this.insures = insures;
        flatten();
    }

    /**
     * Two orders with three and one policyholders give four rows, in order; an order with no
     * policyholders adds none. Requires insures and each policyholder list to be non-null.
     */
    private void flatten() {
        for (int i = 0; i < insures.size(); i++) {
            for (int j = 0; j < insures.get(i).insurePolicyholderResults.size(); j++) {
            InsuranceOrderedBean.InsureResult insureResult=new InsuranceOrderedBean.InsureResult();
                insureResult.insureOrderNum=insures.get(i).insureOrderNum;
                insureResult.depName=insures.get(i).depName;
                insureResult.arrName=insures.get(i).arrName;
                insureResult.flightDate=insures.get(i).flightDate;
                insureResult.insureStatus=insures.get(i).insureStatus;
                insureResult.paidStatus=insures.get(i).paidStatus;
                insureResult.insurePolicyholderResult = insures.get(i).insurePolicyholderResults.get(j);
                insureResults.add(insureResult);
            }
        }
    }

    @Override
    public int getCount() {
        return insureResults == null ? 0 : insureResults.size();
    }

    @Override
    public Object getItem(int position) {
        return insureResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InsuranceViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_insruance_item, null);
            holder = new InsuranceViewHolder();
            holder.policyNumView = (TextView) convertView.findViewById(R.id.tv_insruace_num);
            holder.statusView = (TextView) convertView.findViewById(R.id.tv_insruace_status);
            holder.segmentView = (TextView) convertView.findViewById(R.id.tv_segment);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_flight_date);
            holder.insuredView = (TextView) convertView.findViewById(R.id.tv_insured);
            convertView.setTag(holder);
        } else {
            holder = (InsuranceViewHolder) convertView.getTag();
        }
        holder.policyNumView.setText("保单编号：" + insureResults.get(position).insurePolicyholderResult.policyNum);
        // The label uses the policyholder's own statuses, not the order-level copies.
        holder.statusView.setText(getStatusText(insureResults.get(position).insurePolicyholderResult.paidStatus, insureResults.get(position).insurePolicyholderResult.insureStatus));
        StringBuffer stringBuffer = new StringBuffer();
        // For depName "A" and arrName "B" the segment reads "A-B".
        stringBuffer.append(insureResults.get(position).depName).append("-").append(insureResults.get(position).arrName);
        holder.segmentView.setText(stringBuffer.toString());
        holder.dateView.setText(insureResults.get(position).flightDate);
        holder.insuredView.setText(insureResults.get(position).insurePolicyholderResult.name);
        return convertView;
    }

    /**
     * A PENDING payment status takes priority over any insure status; an unmatched insure status
     * gives an empty label. paidStatus must be non-null, and so must insureStatus whenever payment
     * isn't pending.
     */
    private String getStatusText(String paidStatus, String insureStatus) {
        String statusText = "";
        if (paidStatus.equals("PENDING")) {
            statusText = "未支付";
        } else if (insureStatus.equals("PREINSURE")) {
            statusText = "待购保";
        } else if (insureStatus.equals("PURCHASED")) {
            statusText = "已购保";
        } else if (insureStatus.equals("ISSUED")) {
            statusText = "已出保";
        } else if (insureStatus.equals("UNDONE")) {
            statusText = "已撤保";
        }
        return statusText;
    }

    class InsuranceViewHolder {
        private TextView policyNumView;
        private TextView statusView;
        private TextView segmentView;
        private TextView dateView;
        private TextView insuredView;
    }
}
