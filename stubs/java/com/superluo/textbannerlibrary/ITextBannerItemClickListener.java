/** Stand-in for the text banner library's click listener (not served by the registry). */
package com.superluo.textbannerlibrary;

public interface ITextBannerItemClickListener {

    void onItemClick(String data, int position);
}
