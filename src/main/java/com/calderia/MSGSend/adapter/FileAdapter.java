/*
 * Lists files with an icon chosen by extension, the file name, and a line giving the size and
 * last-modified time. A click passes the File to an OnFileClickListener. Each holder loads its
 * three icons and its two formatters once, when it is created, and reuses them on every bind.
 */
package com.calderia.MSGSend.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calderia.MSGSend.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class FileAdapter extends RecyclerView.Adapter {

    private Context context;
    private OnFileClickListener listener;
    private List<File> files;

    public FileAdapter(Context context, OnFileClickListener listener, List<File> files) {
        this.context = context;
        this.listener = listener;
        this.files = files;
    }

    public interface OnFileClickListener {
        void onFileClicked(File file);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFileHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFileHolder((FileViewHolder) holder, position);
    }

    public void bindFileHolder(FileViewHolder holder, int index) {
        holder.bind(index);
    }

    public FileViewHolder createFileHolder(ViewGroup parent, int viewType) {
        return new FileViewHolder(LayoutInflater.from(context).inflate(R.layout.file_explorer_adapter, parent, false));
    }

    class FileViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText,
                detailsText;
        private ImageView iconView;

        /**
         * Indexes 0, 1 and 2 hold the xlsx, xls and csv icons, which bind picks by name suffix.
         */
        private Drawable[] icons = new Drawable[3];
        private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MMM/yy  hh:mm:ss aaa", Locale.getDefault());
        private DecimalFormat sizeFormat = new DecimalFormat("#.#");

        FileViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.file_name);
            detailsText = itemView.findViewById(R.id.file_details);
            iconView = itemView.findViewById(R.id.file_type_icon);

            icons[0] = context.getResources().getDrawable(R.drawable.ic_xlsx);
            icons[1] = context.getResources().getDrawable(R.drawable.ic_xls);
            icons[2] = context.getResources().getDrawable(R.drawable.ic_file_csv);

        }

        /**
         * Picks a unit from the length: under 1024 bytes is shown as is, from 1024 up to 999999 is
         * divided by 1024 and shown as KB, and from 1000000 up is divided by 1000000 and shown as
         * MB, each with at most one decimal. For example, 500 gives 500  Bytes, 1536 gives 1.5  KB
         * and 2500000 gives 2.5  MB; a missing file has length 0 and shows 0  Bytes.
         */
        private String formatSize(File file) {
            String size = null;
            long lenght = file.length();
            if (lenght < 1024) {
                size = lenght + "  Bytes";
            } else if (lenght >= 1024 && lenght < 1000000) {
                size = sizeFormat.format(lenght / 1024f) + "  KB";
            } else if (lenght >= 1000000) {
                size = sizeFormat.format(lenght / 1000000f) + "  MB";
            }
            return size;
        }

        void bind(Integer index) {
            // Only the part after the last slash is used as the displayed name.
            String[] split = files.get(index).getName().split("/");
            String name = split[split.length - 1];

            // Suffixes are matched case-sensitively, so a name ending in XLSX matches none of
            // these icon checks.
            if (name.endsWith("xlsx")) {
                iconView.setBackground(icons[0]);
            } else if (name.endsWith("xls")) {
                iconView.setBackground(icons[1]);
            } else if (name.endsWith("csv")) {
                iconView.setBackground(icons[2]);
            }

            nameText.setText(name);
            detailsText.setText(formatSize(files.get(index)) + "  |  " + dateFormat.format(files.get(index).lastModified()));

            // The listener is set per bind so that it hands over the File at this position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onFileClicked(files.get(index));
                }
            });
        }
    }
}
