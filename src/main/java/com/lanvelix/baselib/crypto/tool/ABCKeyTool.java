/*
 * Runs an interactive console menu that drives one CSMPCryptoProcessor instance. Option 1 sets its
 * key file path. Options 2 and 3 read an algorithm choice, two key components and a check value,
 * then pass them to importPlainKeyWithLMK. Option 0 ends the process. Each loop pass prompts,
 * parses the choice and runs one action, so a key file set with option 1 stays in effect for later
 * imports.
 */
package com.lanvelix.baselib.crypto.tool;

import com.lanvelix.baselib.crypto.processor.CSMPCryptoProcessor;

import java.util.Scanner;

public class ABCKeyTool {
	public static void main(String[] args) throws Exception {
		CSMPCryptoProcessor processor = new CSMPCryptoProcessor();
		
		String tab = ">>";
        String blank_ = "";

        String menu = blank_ + "-----功能菜单-----\n"
        		+ blank_ + "1.设置密钥存储文件：\n"
                + blank_ + "2.合并PIK密钥分量\n"
                + blank_ + "3.合并MAK密钥分量\n"
                + blank_ + "0.退出\n";

        System.out.println(menu);
		
		int input = -1;
		
		Scanner in = new Scanner(System.in);
		for(;;){
			String line = null;
			
			String pikAlg = null;
			String pik_1 = null;
			String pik_2 = null;
			String pik_kcv = null;
			
			String makAlg = null;
			String mak_1 = null;
			String mak_2 = null;
			String mak_kcv = null;
			
			System.out.print(tab+"请选择功能：");
			line = in.nextLine();
			// Text that is not an integer, including an empty line, is skipped by continue, and
			// the prompt is shown again.
			try {
				input = Integer.valueOf(line);
			} catch (Exception e) {
				continue;
			}
			
			switch (input) {
			case 0:
					// System.exit ends the JVM here, so the break after it is never reached.
					System.exit(0);
				break;
			case 1:
					String keyfile = null;
					
					System.out.print(tab+"请设置密钥存储文件：");
					keyfile = in.nextLine();
					// An empty line keeps the current key file; the path printed below is whatever
					// the processor holds either way.
					if(keyfile != null && !"".equals(keyfile)){
						processor.setKeyFile(keyfile);
					}
					System.out.println(tab+"密钥存储文件为:"+processor.getKeyFile());
				break;
			case 2:
					System.out.print(tab+"选择密钥算法（1.3DES 2.SM4）：");
					pikAlg = in.nextLine();
					
					System.out.print(tab+"输入PIK分量1：");
					pik_1 = in.nextLine();
					System.out.print(tab+"输入PIK分量2：");
					pik_2 = in.nextLine();
					System.out.print(tab+"输入密钥校验值：");
					pik_kcv = in.nextLine();
					
					try {
						// "1" selects DES with the name PIK_DES and "2" selects SM4 with PIK_SM4.
						// Any other answer throws, so the failure message below reports the
						// invalid choice.
						if("1".equalsIgnoreCase(pikAlg)){
							processor.importPlainKeyWithLMK("DES", "PIK_DES", pik_1, pik_2, pik_kcv, null);
						}else if("2".equalsIgnoreCase(pikAlg)){
							processor.importPlainKeyWithLMK("SM4", "PIK_SM4", pik_1, pik_2, pik_kcv, null);
						}else{throw new Exception("选择的密钥算法无效");}
						System.out.println(tab+"合并PIK成功，密钥文件路径："+processor.getKeyFile());
					} catch (Exception e) {
						System.out.println(tab+"合并PIK失败，错误信息："+e.getMessage());
					}
				break;
			case 3:
					System.out.print(tab+"选择密钥算法（1.3DES 2.SM4）：");
					makAlg = in.nextLine();
					
					System.out.print(tab+"输入MAK分量1：");
					mak_1 = in.nextLine();
					System.out.print(tab+"输入MAK分量2：");
					mak_2 = in.nextLine();
					System.out.print(tab+"输入密钥校验值：");
					mak_kcv = in.nextLine();
					
					try {
						if("1".equalsIgnoreCase(makAlg)){
							processor.importPlainKeyWithLMK("DES", "MAK_DES", mak_1, mak_2, mak_kcv, null);
						}else if("2".equalsIgnoreCase(makAlg)){
							processor.importPlainKeyWithLMK("SM4", "MAK_SM4", mak_1, mak_2, mak_kcv, null);
						}else{throw new Exception("选择的密钥算法无效");}
						System.out.println(tab+"合并MAK成功，密钥文件路径："+processor.getKeyFile());
					} catch (Exception e) {
						System.out.println(tab+"合并MAK失败，错误信息："+e.getMessage());
					}
				break;
			// Numbers other than 0 to 3 do nothing, and the loop prompts again.
			default:
				break;
			}
		}
	}
}
