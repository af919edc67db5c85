// Stand-in for the pdfviewpager library (es.voghdev), which no registry serves: a ViewPager showing
// the pages of a local PDF file, one page per screen.
package es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.support.v4.view.ViewPager;

import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;

public class PDFViewPager extends ViewPager {

    public PDFViewPager(Context context, String pdfPath) {
        super(context);
        setAdapter(new PDFPagerAdapter(context, pdfPath));
    }
}
