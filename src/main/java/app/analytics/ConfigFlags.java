/*
 * Supplies numbered configuration values. Each of the thirty shared instances carries an index,
 * and getValue uses that index to pick one backing value and return it boxed as a Long, Integer,
 * String, Boolean or Double. Most indexes read from the n3_2 group after touching m3_2.r, while
 * indexes 21, 22 and 24 to 26 read from the i4_2 group after touching g4_2.r. The FlagSupplier
 * side, lookup, returns null for any pair of keys.
 */
package app.analytics;

import com.google.android.gms.internal.measurement.g4_2;
import com.google.android.gms.internal.measurement.i4_2;
import com.google.android.gms.internal.measurement.m3_2;
import com.google.android.gms.internal.measurement.n3_2;

public final class ConfigFlags implements ValueSupplier, FlagSupplier {
   public static final ConfigFlags FLAG_0;
   public static final ConfigFlags FLAG_1;
   public static final ConfigFlags FLAG_10;
   public static final ConfigFlags FLAG_11;
   public static final ConfigFlags FLAG_12;
   public static final ConfigFlags FLAG_13;
   public static final ConfigFlags FLAG_14;
   public static final ConfigFlags FLAG_15;
   public static final ConfigFlags FLAG_16;
   public static final ConfigFlags FLAG_17;
   public static final ConfigFlags FLAG_18;
   public static final ConfigFlags FLAG_19;
   public static final ConfigFlags FLAG_2;
   public static final ConfigFlags FLAG_20;
   public static final ConfigFlags FLAG_21;
   public static final ConfigFlags FLAG_22;
   public static final ConfigFlags FLAG_23;
   public static final ConfigFlags FLAG_24;
   public static final ConfigFlags FLAG_25;
   public static final ConfigFlags FLAG_26;
   public static final ConfigFlags FLAG_27;
   public static final ConfigFlags FLAG_28;
   public static final ConfigFlags FLAG_29;
   public static final ConfigFlags FLAG_3;
   public static final ConfigFlags FLAG_4;
   public static final ConfigFlags FLAG_5;
   public static final ConfigFlags FLAG_6;
   public static final ConfigFlags FLAG_7;
   public static final ConfigFlags FLAG_8;
   public static final ConfigFlags FLAG_9;
   /**
    * Selects the branch in getValue. Index 0 and any index without its own case, including 29,
    * fall to the default branch and read n3_2.j, so FLAG_0 and FLAG_29 return the same value.
    */
   public final int index;

   static {
      // Each constant's index equals the number in its name, FLAG_0 through FLAG_29.
      FLAG_0 = new ConfigFlags(0);
      FLAG_1 = new ConfigFlags(1);
      FLAG_2 = new ConfigFlags(2);
      FLAG_3 = new ConfigFlags(3);
      FLAG_4 = new ConfigFlags(4);
      FLAG_5 = new ConfigFlags(5);
      FLAG_6 = new ConfigFlags(6);
      FLAG_7 = new ConfigFlags(7);
      FLAG_8 = new ConfigFlags(8);
      FLAG_9 = new ConfigFlags(9);
      FLAG_10 = new ConfigFlags(10);
      FLAG_11 = new ConfigFlags(11);
      FLAG_12 = new ConfigFlags(12);
      FLAG_13 = new ConfigFlags(13);
      FLAG_14 = new ConfigFlags(14);
      FLAG_15 = new ConfigFlags(15);
      FLAG_16 = new ConfigFlags(16);
      FLAG_17 = new ConfigFlags(17);
      FLAG_18 = new ConfigFlags(18);
      FLAG_19 = new ConfigFlags(19);
      FLAG_20 = new ConfigFlags(20);
      FLAG_21 = new ConfigFlags(21);
      FLAG_22 = new ConfigFlags(22);
      FLAG_23 = new ConfigFlags(23);
      FLAG_24 = new ConfigFlags(24);
      FLAG_25 = new ConfigFlags(25);
      FLAG_26 = new ConfigFlags(26);
      FLAG_27 = new ConfigFlags(27);
      FLAG_28 = new ConfigFlags(28);
      FLAG_29 = new ConfigFlags(29);
   }

   /**
    * The constructor is public, so indexes outside 0 to 29 can be created; getValue treats them
    * like index 0.
    */
   public ConfigFlags(int i) {
      this.index = i;
   }

   @Override
   public Object getValue() {
      // Every branch calls get() on its group's r holder and drops the result before reading. That
      // call therefore runs on each getValue, and the value is read fresh each time rather than
      // kept in this object.
      switch (this.index) {
         case 1:
            m3_2.r.get();
            return (long)n3_2.T.a();
         case 2:
            m3_2.r.get();
            return (long)n3_2.a.a();
         case 3:
            m3_2.r.get();
            return (long)n3_2.F.a();
         case 4:
            m3_2.r.get();
            // Integer-typed entries pass the value through long and then narrow it to int, keeping
            // only the low 32 bits: a stored 4294967297 becomes 1, and 2147483648 becomes
            // -2147483648.
            return (int)(long)n3_2.K.a();
         case 5:
            m3_2.r.get();
            return (long)n3_2.t.a();
         case 6:
            m3_2.r.get();
            return (long)n3_2.b.a();
         case 7:
            m3_2.r.get();
            return (long)n3_2.q.a();
         case 8:
            m3_2.r.get();
            return (long)n3_2.g.a();
         case 9:
            m3_2.r.get();
            return (long)n3_2.w.a();
         case 10:
            m3_2.r.get();
            return (long)n3_2.p.a();
         case 11:
            m3_2.r.get();
            return (long)n3_2.E.a();
         case 12:
            m3_2.r.get();
            return (long)n3_2.u.a();
         case 13:
            m3_2.r.get();
            return (long)n3_2.R.a();
         case 14:
            m3_2.r.get();
            return (int)(long)n3_2.L.a();
         case 15:
            m3_2.r.get();
            return (long)n3_2.N.a();
         case 16:
            m3_2.r.get();
            return (int)(long)n3_2.Q.a();
         case 17:
            m3_2.r.get();
            return (int)(long)n3_2.i.a();
         case 18:
            m3_2.r.get();
            return (long)n3_2.r.a();
         case 19:
            m3_2.r.get();
            return (long)n3_2.v.a();
         case 20:
            m3_2.r.get();
            return (int)(long)n3_2.m.a();
         case 21:
            // Index 21 is the only branch returning a String and 22 the only one returning a
            // Boolean; 25 returns a Double.
            g4_2.r.get();
            return (String)i4_2.e.a();
         case 22:
            g4_2.r.get();
            return (boolean)i4_2.a.a();
         case 23:
            m3_2.r.get();
            return (int)(long)n3_2.J.a();
         case 24:
            g4_2.r.get();
            return (long)i4_2.d.a();
         case 25:
            g4_2.r.get();
            return (double)i4_2.b.a();
         case 26:
            g4_2.r.get();
            return (int)(long)i4_2.c.a();
         case 27:
            m3_2.r.get();
            return (int)(long)n3_2.n.a();
         case 28:
            m3_2.r.get();
            return (int)(long)n3_2.l.a();
         default:
            m3_2.r.get();
            return (int)(long)n3_2.j.a();
      }
   }

   /**
    * Returns null whatever first and second hold; no lookup is done.
    */
   @Override
   public String lookup(String first, String second) {
      return null;
   }
}
