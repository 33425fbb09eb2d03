package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeTimeTrigger;

public class XHL_TimeTrigger {
		
	/**
	 * Leaves the handle at zero. Only the package constructor wraps a native trigger.
	 */
	public XHL_TimeTrigger(){};
	XHL_TimeTrigger(long jtimeTrigger){ this.jtimeTrigger = jtimeTrigger;	}
	
	public long getCppPtr(){ return jtimeTrigger;	}
	
	/**
	 * Both arguments are cast to char, so only the low 16 bits reach the native side. A negative
	 * value such as -1 becomes 65535.
	 */
	public static int toCodedDay(int dayNum, int dayName){ return NativeTimeTrigger.jtoCodedDay((char)dayNum, (char)dayName);	}
	
	/**
	 * The hour and minute are cast to char like in toCodedDay, so values above 65535 wrap around.
	 */
	public static int toCodedHour(int hour, int minute){return NativeTimeTrigger.jtoCodedHour((char)hour, (char)minute);	}
	
	protected long jtimeTrigger;
	
	/**
	 * Defines the days, if the scene triger changes to scene each day or only at a day. 
	 * For example if scene triger must load this scene and keep it during 3 days, that 
	 * is possible to use the value defined by quatation marks  to makes a trick
<pre>	Hour:      1    2    3    4    5    6    10 
			---------------------------------->
			^~~~  ^~~~  ^~~~                            Day1:1(30hmn), Day1(60hmn),  Day1(90hmn)
				  ^~~~  ^~~~  ^~~~					    Day2:1(30hmn), Day2(60hmn),  Day2(90hmn)
						^~~~  ^~~~  ^~~~			    Day3:1(30hmn), Day3(60hmn),  Day3(90hmn)  plays sceneIDX
						     ^~~~  ^~~~  ^~~~		    Day4:1(30hmn), Day4(60hmn),  Day4(90hmn)
						          ^~~~  ^~~~  ^~~~	    Day5:1(30hmn), Day5(60hmn),  Day5(90hmn)   plays sceneIdx+1
</pre>	
	 * Here there are 3 times the triger sceneIDX and 3 times the triger sceneIdx+1. 
	 * Of course, each triger must have to start its scene its duration and the loops must be infinity.
	 */
	public enum Days{
		/**
		 * Values 1 to 31 are days of the month and 32 to 38 are weekdays. Pass getValue(), not
		 * ordinal(): Day1 has ordinal 0 but value 1.
		 */
		Day1(1),
	    Day2(2),
	    Day3(3),
	    Day4(4),
	    Day5(5),
	    Day6(6),
	    Day7(7),
	    Day8(8),
	    Day9(9),
	    Day10(10),
	    Day11(11),
	    Day12(12),
	    Day13(13),
	    Day14(14),
	    Day15(15),
	    Day16(16),
	    Day17(17),
	    Day18(18),
	    Day19(19),
	    Day20(20),
	    Day21(21),
	    Day22(22),
	    Day23(23),
	    Day24(24),
	    Day25(25),
	    Day26(26),
	    Day27(27),
	    Day28(28),
	    Day29(29),
	    Day30(30),
	    Day31(31),
	    Sunday(32),
	    Monday(33),
	    Tuesday(34),
	    Wednesday(35),
	    Thursday(36),
	    Friday(37),
	    Saturday(38);
			
		private final int value;
		private Days(int value){this.value = value;}
		public int getValue(){return value;}
	};
	
	public enum Months{
		/**
		 * 0 means every month. The other values match month numbers, so January is 1, not its
		 * ordinal 1 minus one.
		 */
		EveryMonth(0),
		January(1),
	    February(2),
	    March(3),
	    April(4),
	    May(5),
	    June(6),
	    July(7),
	    August(8),
	    September(9),
	    October(10),
	    November(11),
	    December(12);
		
		private final int value;
		private Months(int value){this.value = value;}
		public int getValue(){return value;}
	};
}
