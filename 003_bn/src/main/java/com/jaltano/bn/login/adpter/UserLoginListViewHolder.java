package com.jaltano.bn.login.adpter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltano.sdk.BnR;
import com.jaltano.sdk.entity.SqlDataEntity;
import com.jaltano.sdk.utils.UIManager;

/**
 * One row of the stored-account list: type icon, account (phone number for phone accounts) and a
 * delete button. A click on the row selects it, one on the delete button removes it.
 */
public class UserLoginListViewHolder {
    private final Context context;
    private final ImageView typeIcon;
    private final TextView nameText;
    private int position;

    /** What the list's owner does with a row. */
    public interface UserLoginVhClickListener {
        void selete(int position);

        void close(int position);
    }

    UserLoginListViewHolder(Context context, View row, final UserLoginAdapter adapter) {
        this.context = context;
        typeIcon = row.findViewById(UIManager.getID(context, BnR.id.user_login_item_icon));
        nameText = row.findViewById(UIManager.getID(context, BnR.id.user_login_item_name));
        View deleteButton = row.findViewById(UIManager.getID(context, BnR.id.user_login_item_delete));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.getClickListener() != null) {
                    adapter.getClickListener().selete(position);
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.getClickListener() != null) {
                    adapter.getClickListener().close(position);
                }
            }
        });
    }

    void bind(int position, SqlDataEntity entity) {
        this.position = position;
        boolean phone = "1".equals(entity.type);
        nameText.setText(phone ? entity.phone : entity.username);
        typeIcon.setImageResource(UIManager.getDrawable(context, phone ? BnR.drawable.phoneTypeIcon : BnR.drawable.accountTypeIcon));
    }
}
