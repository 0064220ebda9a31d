/*
 * Holds two process-wide emoji catalogues, built once from parallel resource tables. getInstance
 * returns one lazily created instance, using double-checked locking on the volatile mInstance
 * field. initialize starts a background thread that reads two string arrays from resources. It
 * pairs each drawable id (and, for the second set, a raw resource id) with the string at the same
 * index and appends the resulting Emoji objects to the two lists. mInitialed becomes true when
 * that thread is started, so a second call loads nothing, and the getters return the live lists,
 * so a caller sees whatever has been appended so far.
 */
package com.sohu.kuaizhan.wrapper.community;

import android.content.Context;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.community.model.Emoji;

import java.util.ArrayList;
import java.util.List;

public class EmojiManager {

    /**
     * Volatile so that a thread seeing a non-null reference in the unlocked first check also sees
     * a fully constructed instance.
     */
    private static volatile EmojiManager mInstance;
    
    private List<Emoji> mHuliList = new ArrayList<>();
    private List<Emoji> mBigerLiList = new ArrayList<>();
    /**
     * Set to true when initialize starts the loader thread; initialize checks it to skip loading
     * once that has happened.
     */
    private volatile boolean mInitialed = false;

    private EmojiManager() {
        
    }
    
    /**
     * The first check avoids taking the lock once the instance exists; the second check, inside
     * the lock, stops two threads that both saw null from each creating an instance.
     */
    public static EmojiManager getInstance() {
        if (mInstance != null) {
            return mInstance;
        }
        synchronized (EmojiManager.class) {
            if (mInstance != null) {
                return mInstance;
            }
            mInstance = new EmojiManager();
        }
        return mInstance;
    }

    
    /**
     * Drawable ids for mHuliList, in the same order as the strings in R.array.emoji_huli; id i is
     * paired with string i, so the string array must have at least this many entries.
     */
    private int[] mHuliDrawableArray = {
            R.drawable.weixiao,R.drawable.daxiao,R.drawable.yinxian,R.drawable.weisuo,
            R.drawable.touxiao,R.drawable.daku,R.drawable.kuaiku,R.drawable.tule,
            R.drawable.geigui,R.drawable.yun,R.drawable.qinqin,R.drawable.haose,
            R.drawable.baobao,R.drawable.motou,R.drawable.qiunile, R.drawable.nanguo,
            R.drawable.shengqi,R.drawable.bufu,R.drawable.fennu,R.drawable.jingkong,
            R.drawable.zhuakuang,R.drawable.bishi,R.drawable.liuhan,R.drawable.baiyan,
            R.drawable.shuaiqi,R.drawable.taoqi,R.drawable.maimeng,R.drawable.haixiu,
            R.drawable.jiayou,R.drawable.diaobaole,R.drawable.bizui,R.drawable.qiubaoyang,
            R.drawable.jingya,R.drawable.wabikong,R.drawable.dasini};

    private int[] mBiGerliDrawableArray = {
            R.drawable.dbaishou, R.drawable.dbaowawa,R.drawable.dceng, R.drawable.dchidouzi,R.drawable.dchirouwan,
            R.drawable.dchishou,R.drawable.ddalian, R.drawable.ddingshi,R.drawable.dguilian,R.drawable.dhuanggua,
            R.drawable.dhuiquan, R.drawable.djiuping,R.drawable.dniu,R.drawable.droulian,R.drawable.drouyanjing,
            R.drawable.dsaibizi, R.drawable.dshuqian,R.drawable.dwumei,R.drawable.dxiaosa,R.drawable.dxiuse,
            R.drawable.dyaotou, R.drawable.dyinxian,R.drawable.dzhaoke};
    
    /**
     * Raw resource ids parallel to mBiGerliDrawableArray: element i is the animated counterpart of
     * drawable i, and both are paired with string i of R.array.emoji_bigeli, so all three must
     * keep the same order and length.
     */
    private int[] mBiGerliGifArray = {
            R.raw.dbaishou, R.raw.dbaowawa,R.raw.dceng, R.raw.dchidouzi,R.raw.dchirouwan,
            R.raw.dchishou,R.raw.ddalian, R.raw.ddingshi,R.raw.dguilian,R.raw.dhuanggua,
            R.raw.dhuiquan, R.raw.djiuping,R.raw.dniu,R.raw.droulian,R.raw.drouyanjing,
            R.raw.dsaibizi, R.raw.dshuqian,R.raw.dwumei,R.raw.dxiaosa,R.raw.dxiuse,
            R.raw.dyaotou, R.raw.dyinxian,R.raw.dzhaoke};
    
    public void initialize(final Context context) {
        
        if (!mInitialed) {
            mInitialed = true;
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    String[] huText = context.getResources().getStringArray(R.array.emoji_huli);
                    String[] bigeliText = context.getResources().getStringArray(R.array.emoji_bigeli);
                    // If the string array is shorter than the id array, huText[i] throws
                    // ArrayIndexOutOfBoundsException and the thread ends with the lists part filled.
                    for (int i = 0; i < mHuliDrawableArray.length; ++i) {
                        mHuliList.add(new Emoji(mHuliDrawableArray[i], huText[i]));
                    }
                    for (int i = 0; i < mBiGerliDrawableArray.length; ++i) {
                        // Uses the three-argument Emoji constructor, which also stores the raw id
                        // used for the animated form.
                        mBigerLiList.add(new Emoji(mBiGerliDrawableArray[i], mBiGerliGifArray[i], bigeliText[i]));
                    }
                }
            }).start();
        }
    }
    
    public List<Emoji> getHuEmoji() {
        return mHuliList;
    }
    
    public List<Emoji> getBigerLiEmoji() {
        return mBigerLiList;
    }

}
