/*
 * Draws the AppInfo.AppSize rows (view type 2), filling localized app-size and data-size templates
 * with each byte count formatted by formatSizeBytes.
 */
package app.clean.ui.item;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.math.BigDecimal;

import snap.clean.boost.fast.security.master.R;
import snap.clean.boost.fast.security.master.bean.AppInfo;
import snap.clean.boost.fast.security.master.util.AppUtil;

public class AppSizeItemProvider extends BaseNodeProvider {

    @Override
    public int getItemViewType() {
        return 2;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_app_size;
    }


    @Override
    public void convert(BaseViewHolder helper, BaseNode item) {
        // The cast relies on the adapter mapping only AppInfo.AppSize items to view type 2.
        AppInfo.AppSize data = (AppInfo.AppSize) item;
        helper.setText(R.id.totalAppSize,
                        String.format(AppUtil.getString(R.string.app_size),
                                AppUtil.formatSizeBytes(new BigDecimal(data.getAppSize()))))
                .setText(R.id.totalDataSize,
                        String.format(AppUtil.getString(R.string.app_data_size),
                                AppUtil.formatSizeBytes(new BigDecimal(data.getAppDataSize()))));
    }

}
