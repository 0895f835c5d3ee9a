/*
 * Reports device hardware facts from Linux procfs and sysfs files and Android storage statistics
 * through one lazily created shared instance. A CPU level is derived by reading /proc/cpuinfo into
 * a CPUInfo, adding the maximum frequency from sysfs, and bucketing that frequency. The parsed
 * CPUInfo is cached in mCPUInfo, so the files are read again only while parsing keeps failing.
 * Storage methods return byte counts for the data partition and for a mounted external card, and
 * report zeros when the card is not mounted. The headset check reads a switch state file and
 * treats only the value 1 as plugged in.
 */
package com.sytetec.yyssdk.manager;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;

public class PhoneManager {

	/**
	 * Levels returned by getCpuLv: 1 for a maximum frequency of at least HIGH_CPU_FREQ or when no
	 * CPU data could be parsed, 2 from MIDDLE_CPU_FREQ up to HIGH_CPU_FREQ, and 3 below
	 * MIDDLE_CPU_FREQ.
	 */
	public static final int CPULV_1 = 1;
	public static final int CPULV_2 = 2;
	public static final int CPULV_3 = 3;
	/**
	 * Compared with cpuinfo_max_freq, which the kernel reports in kHz, so these thresholds are 500
	 * MHz and 1 GHz.
	 */
	private static final long MIDDLE_CPU_FREQ = 500000;
	private static final long HIGH_CPU_FREQ = 1000000;
	/**
	 * 200 MiB, which is 209715200 bytes; the product fits in an int before it is widened to long.
	 */
	private static final long LOW_SDCARD_MEMROY = 200*1024*1024;
	
	private static final String kCpuInfoMaxFreqFilePath = 
		    "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
	
	private static final String HEADSET_STATE_PATH = "/sys/class/switch/h2w/state";
	
	private static PhoneManager instance;
	/**
	 * Cached result of getCPUInfo. While parsing fails it stays null, and each getCpuLv call then
	 * reads the files again.
	 */
	CPUInfo mCPUInfo;
	private PhoneManager(){}
	/**
	 * Creates the instance on the first call; later calls return the same object.
	 */
	public static PhoneManager get(){
		if(instance == null){
			instance = new PhoneManager();
		}
		return instance;
	}
	
	/**
	 * Reads the first line of core 0's maximum-frequency file and parses it as an integer. A
	 * missing file, a read error or an empty file leaves the result at 0, which getCpuLv then maps
	 * to level 3.
	 */
	protected static int getMaxCpuFreq() {
	    int result = 0;
	    FileReader fr = null;
	    BufferedReader br = null;
	    try {
	        fr = new FileReader(kCpuInfoMaxFreqFilePath);
	        br = new BufferedReader(fr);
	        String text = br.readLine();
	        if (text != null) {
	            result = Integer.parseInt(text.trim());
	        }
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	    	if (fr != null) {
	            try {
	            	fr.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	        if (br != null) {
	            try {
	                br.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	    }
	    return result;
	}
	
	/**
	 * Plain holder filled by parseCPUInfo and getCPUInfo. The type and feature constants sit at
	 * separate bit positions (1, 16, 256), so several features can be ORed into mCPUFeature.
	 */
	protected static class CPUInfo{
		
		public static final int CPU_TYPE_ARMV5TE = 1<<0;
		public static final int CPU_TYPE_ARMV6 = 1<<4;
		public static final int CPU_TYPE_ARMV7 = 1<<8;
		public static final int CPU_TYPE_UNKNOWN = 0;
		
		public static final int CPU_FEATURE_VFP = 1<<0;
		public static final int CPU_FEATURE_VFPV3 = 1<<4;
		public static final int CPU_FEATURE_NEON = 1<<8;
		public static final int CPU_FEATURE_UNKNOWS = 0;
		
		public int mCPUCount;
		public int mCPUType;
		public int mCPUFeature;
		public double mBogoMips;
		public long mCPUMaxFreq;
		
		public CPUInfo(){}
		
	}
	
	/**
	 * Scans the cpuinfo text by substring matching. Null or empty input returns null, which
	 * callers treat as unavailable. Otherwise the defaults are unknown type, no features, a count
	 * of 1 and 0 BogoMIPS.
	 */
	protected static CPUInfo parseCPUInfo(String info){
		if(info == null || "".equals(info)){
			return null;
		}
		CPUInfo cpuInfo = new CPUInfo();
		cpuInfo.mCPUType = CPUInfo.CPU_TYPE_UNKNOWN ;
	    cpuInfo.mCPUFeature = CPUInfo.CPU_FEATURE_UNKNOWS;	
	    cpuInfo.mCPUCount = 1;
	    cpuInfo.mBogoMips = 0;
		
		// The first architecture match wins, checked in the order ARMv5, ARMv6, ARMv7.
		if(info.contains("ARMv5")){
			cpuInfo.mCPUType = CPUInfo.CPU_TYPE_ARMV5TE;
		}else
		if(info.contains("ARMv6")){
			cpuInfo.mCPUType = CPUInfo.CPU_TYPE_ARMV6;
		}
		else if(info.contains("ARMv7")){
			
			cpuInfo.mCPUType = CPUInfo.CPU_TYPE_ARMV7;
		}
		
		// Each feature sets its own bit. " vfp" also matches the text " vfpv3", so a Features line
		// "swp half thumb vfp edsp neon vfpv3" yields 256 | 16 | 1 = 273.
		if(info.contains("neon")){
			cpuInfo.mCPUFeature |= CPUInfo.CPU_FEATURE_NEON;
		}
		if(info.contains("vfpv3")){
			cpuInfo.mCPUFeature |= CPUInfo.CPU_FEATURE_VFPV3; 
		}
		if(info.contains(" vfp")){
			cpuInfo.mCPUFeature |= CPUInfo.CPU_FEATURE_VFP;
		}
		String[] cpuLines = info.split("\n");
		for(String line:cpuLines){
			// Takes the text after ": " and decodes it with Integer.decode, so "CPU variant\t:
			// 0x3" stores 3 in mCPUCount. A decoded 0, or text that does not decode, falls back to
			// 1, and a later matching line overwrites an earlier one.
			if(line.contains("CPU variant")){
				int start = line.indexOf(": ");
				if(start < 0){
					continue;
				}
				
				start += 2;
				String countString = line.substring(start);
				try{
				   cpuInfo.mCPUCount = Integer.decode(countString);
				   cpuInfo.mCPUCount = cpuInfo.mCPUCount == 0 ? 1 : cpuInfo.mCPUCount;
				}catch(NumberFormatException e){
					cpuInfo.mCPUCount = 1;
				}
			}else
			if(line.contains("BogoMIPS")){
				int start = line.indexOf(": ");
				if(start < 0){
					continue;
				}
				start += 2;
				try{
					cpuInfo.mBogoMips = Double.parseDouble(line.substring(start).trim());
				}catch(NumberFormatException e){
				}
			}
		}
		return cpuInfo;
	}
	
	/**
	 * Reads at most the first 1024 bytes of /proc/cpuinfo in a single read, so text beyond that
	 * never reaches the parser. The unused tail of the buffer stays zero, so the string is cut at
	 * the first NUL. An IO error becomes an empty string, which makes parseCPUInfo return null,
	 * and the maximum frequency is attached only to a parsed result.
	 */
	protected CPUInfo getCPUInfo(){
		String info;
		try{
			byte[] buffer = new byte[1024];
			RandomAccessFile reader = new RandomAccessFile("/proc/cpuinfo", "r");
			try{
				reader.read(buffer);
			}finally{
				reader.close();
			}
			info = new String(buffer);
			int pos = info.indexOf('\0');
			if(pos != -1){
				info = info.substring(0, pos);
			}
		}catch(IOException e){
			e.printStackTrace();
			info = "";
		}
		CPUInfo cpuinfo = parseCPUInfo(info);
		if(cpuinfo != null){
			cpuinfo.mCPUMaxFreq = getMaxCpuFreq();
		}
		return cpuinfo;
	}
	
	/**
	 * Builds two strings from the first two lines of /proc/cpuinfo: the whitespace-separated
	 * tokens of line one from the third onward, each followed by a space, and the third token of
	 * line two. For "Processor : ARMv7 Processor rev 2 (v7l)" the first element becomes "ARMv7
	 * Processor rev 2 (v7l) ". An IO error leaves both elements as empty strings.
	 */
	protected String[] getCpuInfo() {
		String str1 = "/proc/cpuinfo";
		String str2="";
		String[] arrayOfString;
		String[] info = {"",""};
		try {
			FileReader fr = new FileReader(str1);
			BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
			str2 = localBufferedReader.readLine();
			arrayOfString = str2.split("\\s+");
			for ( int i = 2; i < arrayOfString.length; i++) {
				info[0] = info[0] + arrayOfString[i] + " ";
			}
			str2 = localBufferedReader.readLine();
			arrayOfString = str2.split("\\s+");
			info[1] += arrayOfString[2];
			localBufferedReader.close();
		} catch (IOException e) {
		}
		return info;
	}

	/**
	 * Example: a maximum frequency of 1200000 returns 1, 800000 returns 2, and 0 from an
	 * unreadable frequency file returns 3, while a null parse returns 1.
	 */
	public int getCpuLv() {
		if(mCPUInfo == null){
			mCPUInfo = getCPUInfo();
		}
		if(mCPUInfo != null){
			if(mCPUInfo.mCPUMaxFreq < HIGH_CPU_FREQ){
				if(mCPUInfo.mCPUMaxFreq >= MIDDLE_CPU_FREQ){
					return CPULV_2;
				}else{
					return CPULV_3;
				}
			}
		}
		return CPULV_1;
	}
	
	static String TAG = "PhoneManaer";
	  /**
	   * Reads up to 1024 chars from the switch file, then trims and parses them, and only a value
	   * of exactly 1 returns true. A missing file logs a warning. Any other failure, such as empty
	   * or non-numeric contents, is logged as an error, and both cases return false.
	   */
	  public boolean getHeadsetState() {
	    	char[] buffer = new char[1024];
	    	boolean headsetIn = false;
			try {

				FileReader file = new FileReader(HEADSET_STATE_PATH);
				int len;
				try {
					len = file.read(buffer, 0, 1024);
				} finally {
					file.close();
				}
				int headsetState = Integer.valueOf((new String(buffer, 0, len)).trim()).intValue();
				headsetIn = headsetState == 1;
			} catch (FileNotFoundException e) {
				Log.w(TAG, "This kernel does not have wired headset support");
			} catch (Exception e) {
				Log.e(TAG, "", e);
			}
			return headsetIn;
	  }

	  /**
	   * Returns {total, available} bytes for the data partition. The block size is held in a long,
	   * so the products are computed in 64 bits.
	   */
	  protected long[] getRomMemroy(){
		  long[] romInfo = new long[2];

		   //Total rom memory
		   romInfo[0] = getTotalInternalMemorySize();

		   //Available rom memory
		   File path = Environment.getDataDirectory();
		   StatFs stat = new StatFs(path.getPath());
		   long blockSize = stat.getBlockSize();
		   long availableBlocks = stat.getAvailableBlocks();
		   romInfo[1] = blockSize * availableBlocks;

		   return romInfo;
	  }

	 
	  //SD卡
	  protected long[] getSDCardMemory(){
	   // Returns {total, available} bytes for external storage; both stay 0 unless the state is
	   // MEDIA_MOUNTED.
	   long[] sdCardInfo=new long[2];
	   String state = Environment.getExternalStorageState();

	   if (Environment.MEDIA_MOUNTED.equals(state)) {
	    File sdcardDir = Environment.getExternalStorageDirectory();
	    StatFs sf = new StatFs(sdcardDir.getPath());
	    long bSize = sf.getBlockSize();
	    long bCount = sf.getBlockCount();
	    long availBlocks = sf.getAvailableBlocks();

	    sdCardInfo[0] = bSize * bCount;//总大小
	    sdCardInfo[1] = bSize * availBlocks;//可用大小
	   }

	   return sdCardInfo;
	  }
	  
	   /**
	    * Block size times block count for the data partition, computed in long arithmetic.
	    */
	   protected long getTotalInternalMemorySize(){
		   File root = Environment.getDataDirectory();
		   StatFs sf = new StatFs(root.getPath());
		   long blockSize = sf.getBlockSize();
		   long blockCount = sf.getBlockCount();
		   return blockSize*blockCount;
	   }
	   
	   public boolean hasSDCard(){
		   return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	   }
	   
	   /**
	    * True only when available card space is more than 0 and less than 200 MiB. An unmounted
	    * card reports 0 available bytes and so returns false.
	    */
	   public boolean isLowSdcardMemroy(){
			long[] sdInfos = getSDCardMemory();
			if(sdInfos != null){
				long availSize = sdInfos[1];
				if(availSize > 0 && availSize < LOW_SDCARD_MEMROY){
					return true;
				}
			}
			return false;
		}
	   
}
