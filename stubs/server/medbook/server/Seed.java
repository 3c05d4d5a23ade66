// Stand-in for the app's backend: the stand-in's own seed data (regions, departments, hospitals,
// doctors, duties with time slots from today on, banners, upgrade info) and its placeholder images.
package medbook.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

class Seed {

	// 门诊时间，医院列表里是一段JSON文本
	static final String CLINICS = "{\"amjztime\":\"08:00-12:00\",\"pmjztime\":\"14:00-17:30\",\"emjztime\":\"18:30-21:00\"}";
	// 上午、下午、晚上的第一个时间片
	static final int[] FIRST_SLOT = { 0, 9, 14, 19 };
	static final int SLOTS = 6, DAYS = 7;

	static void fill(Api a) {
		province(a, 1, "北京市", 101, "东城区", 102, "海淀区");
		province(a, 2, "广东省", 201, "广州市", 202, "深圳市");
		province(a, 3, "上海市", 301, "浦东新区");

		dept(a, 1, 0, "内科");
		dept(a, 2, 0, "外科");
		dept(a, 3, 0, "儿科");
		dept(a, 4, 0, "妇产科");
		dept(a, 11, 1, "心血管内科");
		dept(a, 12, 1, "消化内科");
		dept(a, 13, 1, "呼吸内科");
		dept(a, 21, 2, "骨科");
		dept(a, 22, 2, "普外科");
		dept(a, 31, 3, "小儿内科");
		dept(a, 41, 4, "妇科");

		hospital(a, 1, "京华第一人民医院", 1, 101, 31, 1, "东城区和平里北街12号", "010-64210000", 0x2e7d32);
		hospital(a, 2, "海淀中心医院", 1, 102, 21, 1, "海淀区学院路38号", "010-62350000", 0x1565c0);
		hospital(a, 3, "羊城仁爱医院", 2, 201, 32, 0, "广州市越秀区中山二路58号", "020-87330000", 0xc62828);
		hospital(a, 4, "浦江社区医院", 3, 301, 11, 0, "浦东新区张杨路1500号", "021-58860000", 0x6a1b9a);

		doctor(a, 1, 1, 11, "张明", "3", 50, "高血压、冠心病", 1, 2);
		doctor(a, 2, 1, 12, "李华", "1", 20, "胃炎、消化道溃疡", 2, 3);
		doctor(a, 3, 2, 31, "王芳", "2", 0, "儿童常见病、发热咳嗽", 1, 3);
		doctor(a, 4, 2, 21, "赵强", "3", 40, "骨折、关节疼痛", 1, 2);
		doctor(a, 5, 3, 41, "陈静", "2", 30, "妇科炎症、月经不调", 2, 3);
		doctor(a, 6, 3, 13, "刘洋", "1", 0, "慢性咳嗽、哮喘", 1, 2);
		doctor(a, 7, 4, 22, "孙磊", "1", 15, "外伤处理、术后复查", 1, 3);

		a.banners.add(new String[] { "视频问诊，足不出户看名医", "banner1.html", "banner1.png" });
		a.banners.add(new String[] { "义诊专区，免费咨询", "banner2.html", "banner2.png" });
		a.banners.add(new String[] { "就诊记录，随时查阅", "banner3.html", "banner3.png" });
		int[] colours = { 0x00897b, 0xef6c00, 0x3949ab };
		for (int i = 0; i < 3; i++) {
			String[] b = a.banners.get(i);
			a.files.put(b[1], ("<html><head><meta charset=\"UTF-8\"></head><body><h2>" + b[0] + "</h2></body></html>")
					.getBytes(StandardCharsets.UTF_8));
			a.files.put(b[2], png(640, 240, colours[i]));
		}
	}

	// 版本与应用的versionCode(1)相同：已是最新版本
	static Map<String, Object> upgrade() {
		return Api.o("UPcode", "1", "UPversion", "1.0", "UPdownurl", "", "UPinterval", "已是最新版本", "UPmd5", "", "is_force", 0);
	}

	private static void province(Api a, int id, String name, Object... cities) {
		Api.Province p = new Api.Province();
		p.id = id;
		p.name = name;
		// 每省第一个城市是“全部”，id同省
		p.cities.add(new Object[] { id, "全部" });
		for (int i = 0; i < cities.length; i += 2) {
			p.cities.add(new Object[] { cities[i], cities[i + 1] });
		}
		a.provinces.add(p);
	}

	private static void dept(Api a, int id, int pid, String name) {
		Api.Dept d = new Api.Dept();
		d.id = id;
		d.pid = pid;
		d.name = name;
		a.depts.put(id, d);
	}

	private static void hospital(Api a, int hid, String name, int province, int city, int grade, int hot, String address,
			String phone, int colour) {
		Api.Hospital h = new Api.Hospital();
		h.hid = hid;
		h.name = name;
		h.province = province;
		h.city = city;
		h.grade = grade;
		h.hot = hot;
		h.address = address;
		h.phone = phone;
		h.nature = "公立医院";
		h.website = "";
		h.intro = name + "是一所集医疗、教学、科研于一体的综合性医院，开通视频问诊服务。";
		h.photo = "hospital" + hid + ".png";
		h.logo = "logo" + hid + ".png";
		a.files.put(h.photo, png(480, 240, colour));
		a.files.put(h.logo, png(120, 120, colour));
		a.hospitals.put(hid, h);
	}

	// 医生与他今天起DAYS天的排班，intervals是他出诊的时段
	private static void doctor(Api a, int id, int hid, int dept, String name, String metitle, double price, String special,
			int... intervals) {
		Api.Doctor d = new Api.Doctor();
		d.id = id;
		d.hid = hid;
		d.dept = dept;
		d.name = name;
		d.metitle = metitle;
		d.price = price;
		d.special = special;
		d.lang = "普通话";
		d.room = "二楼" + id + "诊室";
		d.photo = "doctor" + id + ".png";
		a.files.put(d.photo, png(120, 120, 0x546e7a));
		a.doctors.put(id, d);
		for (int day = 0; day < DAYS; day++) {
			for (int interval : intervals) {
				Api.Duty du = new Api.Duty();
				du.id = a.duties.size() + 1;
				du.doctor = id;
				du.interval = interval;
				// 每五天休息一个时段
				du.rest = (day + id + interval) % 5 == 0;
				Calendar c = Calendar.getInstance();
				c.add(Calendar.DAY_OF_MONTH, day);
				c.set(Calendar.HOUR_OF_DAY, FIRST_SLOT[interval]);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
				du.date = Api.day(c.getTimeInMillis());
				for (int i = 0; i < SLOTS; i++) {
					Api.Slot s = new Api.Slot();
					s.id = a.slots.size() + 1;
					s.duty = du.id;
					s.start = c.getTimeInMillis() + i * 10 * Api.MINUTE;
					s.num = Api.time(s.start);
					du.slots.add(s);
					a.slots.put(s.id, s);
				}
				a.duties.put(du.id, du);
			}
		}
	}

	// 单色PNG占位图
	static byte[] png(int w, int h, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			DeflaterOutputStream z = new DeflaterOutputStream(raw);
			// 每行：过滤字节0，然后w个RGB
			byte[] row = new byte[1 + 3 * w];
			for (int x = 0; x < w; x++) {
				row[1 + 3 * x] = (byte) (rgb >> 16);
				row[2 + 3 * x] = (byte) (rgb >> 8);
				row[3 + 3 * x] = (byte) rgb;
			}
			for (int y = 0; y < h; y++) {
				z.write(row);
			}
			z.close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(ihdr);
			d.writeInt(w);
			d.writeInt(h);
			// 8位RGB
			d.write(new byte[] { 8, 2, 0, 0, 0 });
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}
}
