package app.analytics;

import android.os.Bundle;
import android.os.Parcel;

import java.util.ArrayList;

public final class ParcelCreator
   implements android.os.Parcelable.Creator
{
   public final int kind;

   public ParcelCreator(int kind)
   {
      this.kind = kind;
   }

   @Override
   public final Object createFromParcel(Parcel parcel)
   {
      switch (kind)
      {
         case 0:
         {
            int end = y3.k0_2.i0(parcel);
            String appId = null;
            String name = null;
            UserAttribute value = null;
            String origin = null;
            EventInfo triggerEvent = null;
            EventInfo timedOutEvent = null;
            EventInfo payload = null;
            long creationTimestamp = 0L;
            long expiryTimestamp = 0L;
            long creationTime = 0L;
            boolean active = false;
            while (parcel.dataPosition() < end)
            {
               int header = parcel.readInt();
               switch ((char) header)
               {
                  case '\u0002':
                     appId = y3.k0_2.o(header, parcel);
                     break;
                  case '\u0003':
                     name = y3.k0_2.o(header, parcel);
                     break;
                  case '\u0004':
                     value = (UserAttribute) y3.k0_2.n(parcel, header, UserAttribute.CREATOR);
                     break;
                  case '\u0005':
                     creationTimestamp = y3.k0_2.R(header, parcel);
                     break;
                  case '\u0006':
                     active = y3.k0_2.J(header, parcel);
                     break;
                  case '\u0007':
                     origin = y3.k0_2.o(header, parcel);
                     break;
                  case '\b':
                     triggerEvent = (EventInfo) y3.k0_2.n(parcel, header, EventInfo.CREATOR);
                     break;
                  case '\t':
                     expiryTimestamp = y3.k0_2.R(header, parcel);
                     break;
                  case '\n':
                     timedOutEvent = (EventInfo) y3.k0_2.n(parcel, header, EventInfo.CREATOR);
                     break;
                  case '\u000b':
                     creationTime = y3.k0_2.R(header, parcel);
                     break;
                  case '\f':
                     payload = (EventInfo) y3.k0_2.n(parcel, header, EventInfo.CREATOR);
                     break;
                  default:
                     y3.k0_2.d0(header, parcel);
               }
            }
            y3.k0_2.t(end, parcel);
            return new ConditionalUserProperty(
               appId,
               name,
               value,
               creationTimestamp,
               active,
               origin,
               triggerEvent,
               expiryTimestamp,
               timedOutEvent,
               creationTime,
               payload
            );
         }
         case 1:
         {
            int end = y3.k0_2.i0(parcel);
            Bundle bundle = null;
            while (parcel.dataPosition() < end)
            {
               int header = parcel.readInt();
               if ((char) header != '\u0001')
               {
                  y3.k0_2.d0(header, parcel);
               }
               else
               {
                  bundle = y3.k0_2.l(header, parcel);
               }
            }
            y3.k0_2.t(end, parcel);
            return new BundleData(bundle);
         }
         case 2:
         {
            int end = y3.k0_2.i0(parcel);
            Bundle bundle = null;
            while (parcel.dataPosition() < end)
            {
               int header = parcel.readInt();
               if ((char) header != '\u0002')
               {
                  y3.k0_2.d0(header, parcel);
               }
               else
               {
                  bundle = y3.k0_2.l(header, parcel);
               }
            }
            y3.k0_2.t(end, parcel);
            return new EventParams(bundle);
         }
         case 3:
         {
            int end = y3.k0_2.i0(parcel);
            String string2 = null;
            EventParams params3 = null;
            String string4 = null;
            long long5 = 0L;
            while (parcel.dataPosition() < end)
            {
               int header = parcel.readInt();
               switch ((char) header)
               {
                  case '\u0002':
                     string2 = y3.k0_2.o(header, parcel);
                     break;
                  case '\u0003':
                     params3 = (EventParams) y3.k0_2.n(parcel, header, EventParams.CREATOR);
                     break;
                  case '\u0004':
                     string4 = y3.k0_2.o(header, parcel);
                     break;
                  case '\u0005':
                     long5 = y3.k0_2.R(header, parcel);
                     break;
                  default:
                     y3.k0_2.d0(header, parcel);
               }
            }
            y3.k0_2.t(end, parcel);
            return new EventInfo(string2, params3, string4, long5);
         }
         case 4:
         {
            int end = y3.k0_2.i0(parcel);
            String string1 = null;
            long long2 = 0L;
            int int3 = 0;
            while (parcel.dataPosition() < end)
            {
               int header = parcel.readInt();
               switch ((char) header)
               {
                  case '\u0001':
                     string1 = y3.k0_2.o(header, parcel);
                     break;
                  case '\u0002':
                     long2 = y3.k0_2.R(header, parcel);
                     break;
                  case '\u0003':
                     int3 = y3.k0_2.P(header, parcel);
                     break;
                  default:
                     y3.k0_2.d0(header, parcel);
               }
            }
            y3.k0_2.t(end, parcel);
            return new TimedLabel(string1, int3, long2);
         }
         case 5:
         {
            int end = y3.k0_2.i0(parcel);
            String string2 = null;
            String string3 = null;
            String string4 = null;
            String string5 = null;
            String string8 = null;
            String string12 = null;
            String string19 = null;
            Boolean flag21 = null;
            ArrayList<String> list23 = null;
            String string24 = null;
            String string27 = null;
            String string35 = null;
            long long6 = 0L;
            long long7 = 0L;
            long long13 = 0L;
            long long14 = 0L;
            long long22 = 0L;
            long long29 = 0L;
            long long34 = 0L;
            boolean flag16 = true;
            boolean flag28 = false;
            boolean flag9 = true;
            int int15 = 0;
            boolean flag18 = false;
            boolean flag10 = false;
            int int32 = 0;
            long long11 = -0x80000000L;
            String string25 = "";
            String string26 = "";
            String string31 = "";
            int int30 = 100;
            while (parcel.dataPosition() < end)
            {
               int header = parcel.readInt();
               switch ((char) header)
               {
                  case '\u0002':
                     string2 = y3.k0_2.o(header, parcel);
                     break;
                  case '\u0003':
                     string3 = y3.k0_2.o(header, parcel);
                     break;
                  case '\u0004':
                     string4 = y3.k0_2.o(header, parcel);
                     break;
                  case '\u0005':
                     string5 = y3.k0_2.o(header, parcel);
                     break;
                  case '\u0006':
                     long6 = y3.k0_2.R(header, parcel);
                     break;
                  case '\u0007':
                     long7 = y3.k0_2.R(header, parcel);
                     break;
                  case '\b':
                     string8 = y3.k0_2.o(header, parcel);
                     break;
                  case '\t':
                     flag9 = y3.k0_2.J(header, parcel);
                     break;
                  case '\n':
                     flag10 = y3.k0_2.J(header, parcel);
                     break;
                  case '\u000b':
                     long11 = y3.k0_2.R(header, parcel);
                     break;
                  case '\f':
                     string12 = y3.k0_2.o(header, parcel);
                     break;
                  case '\r':
                     long13 = y3.k0_2.R(header, parcel);
                     break;
                  case '\u000e':
                     long14 = y3.k0_2.R(header, parcel);
                     break;
                  case '\u000f':
                     int15 = y3.k0_2.P(header, parcel);
                     break;
                  case '\u0010':
                     flag16 = y3.k0_2.J(header, parcel);
                     break;
                  case '\u0012':
                     flag18 = y3.k0_2.J(header, parcel);
                     break;
                  case '\u0013':
                     string19 = y3.k0_2.o(header, parcel);
                     break;
                  case '\u0015':
                     int flagSize = y3.k0_2.S(header, parcel);
                     if (flagSize != 0)
                     {
                        y3.k0_2.k0(parcel, flagSize, 4);
                        flag21 = Boolean.valueOf(parcel.readInt() != 0);
                     }
                     else
                     {
                        flag21 = null;
                     }
                     break;
                  case '\u0016':
                     long22 = y3.k0_2.R(header, parcel);
                     break;
                  case '\u0017':
                     int listSize = y3.k0_2.S(header, parcel);
                     int listStart = parcel.dataPosition();
                     if (listSize != 0)
                     {
                        list23 = parcel.createStringArrayList();
                        parcel.setDataPosition(listSize + listStart);
                     }
                     else
                     {
                        list23 = null;
                     }
                     break;
                  case '\u0018':
                     string24 = y3.k0_2.o(header, parcel);
                     break;
                  case '\u0019':
                     string25 = y3.k0_2.o(header, parcel);
                     break;
                  case '\u001a':
                     string26 = y3.k0_2.o(header, parcel);
                     break;
                  case '\u001b':
                     string27 = y3.k0_2.o(header, parcel);
                     break;
                  case '\u001c':
                     flag28 = y3.k0_2.J(header, parcel);
                     break;
                  case '\u001d':
                     long29 = y3.k0_2.R(header, parcel);
                     break;
                  case '\u001e':
                     int30 = y3.k0_2.P(header, parcel);
                     break;
                  case '\u001f':
                     string31 = y3.k0_2.o(header, parcel);
                     break;
                  case ' ':
                     int32 = y3.k0_2.P(header, parcel);
                     break;
                  case '"':
                     long34 = y3.k0_2.R(header, parcel);
                     break;
                  case '#':
                     string35 = y3.k0_2.o(header, parcel);
                     break;
                  default:
                     y3.k0_2.d0(header, parcel);
               }
            }
            y3.k0_2.t(end, parcel);
            return new RemoteConfigRecord(
               string2,
               string3,
               string4,
               string5,
               long6,
               long7,
               string8,
               flag9,
               flag10,
               long11,
               string12,
               long13,
               long14,
               int15,
               flag16,
               flag18,
               string19,
               flag21,
               long22,
               list23,
               string24,
               string25,
               string26,
               string27,
               flag28,
               long29,
               int30,
               string31,
               int32,
               long34,
               string35
            );
         }
         default:
         {
            int end = y3.k0_2.i0(parcel);
            int int1 = 0;
            String string2 = null;
            Long long4 = null;
            Float float5 = null;
            String string6 = null;
            String string7 = null;
            Double double8 = null;
            long long3 = 0L;
            while (parcel.dataPosition() < end)
            {
               int header = parcel.readInt();
               switch ((char) header)
               {
                  case '\u0001':
                     int1 = y3.k0_2.P(header, parcel);
                     break;
                  case '\u0002':
                     string2 = y3.k0_2.o(header, parcel);
                     break;
                  case '\u0003':
                     long3 = y3.k0_2.R(header, parcel);
                     break;
                  case '\u0004':
                     int longSize = y3.k0_2.S(header, parcel);
                     if (longSize != 0)
                     {
                        y3.k0_2.k0(parcel, longSize, 8);
                        long4 = Long.valueOf(parcel.readLong());
                     }
                     else
                     {
                        long4 = null;
                     }
                     break;
                  case '\u0005':
                     float5 = y3.k0_2.N(header, parcel);
                     break;
                  case '\u0006':
                     string6 = y3.k0_2.o(header, parcel);
                     break;
                  case '\u0007':
                     string7 = y3.k0_2.o(header, parcel);
                     break;
                  case '\b':
                     int doubleSize = y3.k0_2.S(header, parcel);
                     if (doubleSize != 0)
                     {
                        y3.k0_2.k0(parcel, doubleSize, 8);
                        double8 = Double.valueOf(parcel.readDouble());
                     }
                     else
                     {
                        double8 = null;
                     }
                     break;
                  default:
                     y3.k0_2.d0(header, parcel);
               }
            }
            y3.k0_2.t(end, parcel);
            return new UserAttribute(int1, string2, long3, long4, float5, string6, string7, double8);
         }
      }
   }

   @Override
   public final Object[] newArray(int i)
   {
      switch (kind)
      {
         case 0: return new ConditionalUserProperty[i];
         case 1: return new BundleData[i];
         case 2: return new EventParams[i];
         case 3: return new EventInfo[i];
         case 4: return new TimedLabel[i];
         case 5: return new RemoteConfigRecord[i];
         default: return new UserAttribute[i];
      }
   }
}
