package ctc.livevideo.android.contacts;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of Chinese text (by pinyin4j): the full spelling with a space between syllables, e.g.
 * "张三" gives "zhang san", or the initials, "zs". Other characters are kept as they are.
 */
public class ChineseSpelling {
	/**
	 * Built once at class load; the format is set in the constructor and shared by every call.
	 */
	private static ChineseSpelling instance = new ChineseSpelling();
	private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private ChineseSpelling(){
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so with lowercase and no tones every syllable is plain ASCII
		// letters.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static ChineseSpelling getInstance(){
		return instance;
	}

	public String getSpelling(String chs){
		StringBuilder spelling = new StringBuilder();
		// True when the previous character became a syllable. Other characters next to each other
		// stay joined, so "张三ab" gives "zhang san ab".
		boolean lastSyllable = false;
		// chs must not be null. An empty string gives an empty result.
		for(char c : chs.toCharArray()){
			String syllable = toPinyin(c);
			// A syllable is parted by a space from whatever stands before and after it.
			if(spelling.length() > 0 && (syllable != null || lastSyllable)){
				spelling.append(' ');
			}
			spelling.append(syllable != null ? syllable : String.valueOf(c));
			lastSyllable = syllable != null;
		}
		return spelling.toString();
	}

	public String getNameCapitalLetterSpelling(String chs){
		StringBuilder initials = new StringBuilder();
		for(char c : chs.toCharArray()){
			String syllable = toPinyin(c);
			// One output character per input character, so the result is as long as chs.
			initials.append(syllable != null ? syllable.charAt(0) : c);
		}
		return initials.toString();
	}

	// The first reading of a Chinese character, or null for any other character.
	private String toPinyin(char c){
		try {
			String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			return readings == null || readings.length == 0 ? null : readings[0];
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// A rejected format is treated like a non-Chinese character, and the character is kept
			// as it is.
			return null;
		}
	}
}
