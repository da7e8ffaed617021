/*
 * Stand-in for the app's web service, which cannot be had here: the data the stand-in server
 * ships (areas of 上海, hospitals, departments, doctors with their week of schedule slots, the
 * other institution kinds, accompany tiers, the latest version), built in memory with small loops.
 * Test scope only; not part of the app.
 */
package com.melrario.stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

class StubData {

	// district ids 1..16 of 上海 (city id 1); 0 = 不限 (all), as in the app's area_json_str
	static final String[] AREAS = {"不限", "黄浦区", "徐汇区", "长宁区", "静安区", "普陀区", "虹口区", "杨浦区",
			"闵行区", "宝山区", "嘉定区", "浦东新区", "金山区", "松江区", "青浦区", "奉贤区", "崇明区"};
	static final int CITY_ID = 1;
	static final String[] HOSPITAL_KINDS = {"人民医院", "中心医院", "中医医院", "第二人民医院"};
	static final String[] ALIASES = {"区人医", "区中心", "区中医", "区二院"};
	static final String[] RANKS = {"", "三级甲等", "三级乙等", "二级甲等", "二级乙等"};
	static final String[][] LV1 = {{"1", "内科"}, {"2", "外科"}, {"3", "妇产科"}, {"4", "儿科"}, {"5", "五官科"}};
	// id, parent id, name, speciality
	static final String[][] LV2 = {
			{"101", "1", "心血管内科", "冠心病、高血压、心律失常"}, {"102", "1", "消化内科", "胃炎、消化道溃疡、肝病"},
			{"103", "1", "呼吸内科", "慢性支气管炎、哮喘、肺炎"}, {"104", "1", "内分泌科", "糖尿病、甲状腺疾病"},
			{"201", "2", "普外科", "胆囊结石、疝气、甲状腺结节"}, {"202", "2", "骨科", "骨折、颈椎病、腰椎间盘突出"},
			{"203", "2", "泌尿外科", "泌尿系结石、前列腺增生"}, {"301", "3", "妇科", "子宫肌瘤、月经不调"},
			{"302", "3", "产科", "孕期保健、高危妊娠"}, {"401", "4", "小儿内科", "小儿发热、腹泻、肺炎"},
			{"402", "4", "小儿外科", "小儿疝气、包皮手术"}, {"501", "5", "眼科", "白内障、青光眼、近视"},
			{"502", "5", "耳鼻喉科", "鼻炎、中耳炎、咽喉炎"}, {"503", "5", "口腔科", "龋齿、牙周病、种植牙"}};
	static final String[] TITLES = {"主任医师", "副主任医师", "主治医师"};
	static final int[] FEES = {30, 20, 10};
	static final String[] SURNAMES = {"王", "李", "张", "刘", "陈", "杨", "黄", "赵", "吴", "周", "徐", "孙", "马", "朱", "胡", "郭", "何", "高", "林", "罗"};
	static final String[] GIVEN = {"伟", "芳", "敏", "静", "强", "磊", "军", "洋", "勇", "艳", "杰", "娟", "涛", "明", "超",
			"秀英", "建华", "志强", "丽华", "国平", "文杰", "晓东", "海燕", "春梅"};
	static final String[] ROADS = {"中山路", "人民路", "建国路", "淮海路", "南京路", "复兴路", "延安路", "长江路"};
	static final String[] WEEKDAYS = {"", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
	// institution kinds 1..4 as in the paths dentalclinic, drugstore, pension, surgery
	static final String[] INST_PATHS = {"hospitallist", "dentalclinic", "drugstore", "pension", "surgery"};
	static final String[] INST_KINDS = {"", "口腔门诊部", "大药房", "养老院", "外科诊所"};
	static final String[] BRANDS = {"康宁", "仁爱", "华康", "佳美", "德济", "惠民", "安泰", "福寿", "博爱", "同心"};
	// accompany service tiers: name, content, price
	static final String[][] ACCOMPANY = {
			{"基础陪诊", "陪同挂号、候诊、取药，全程约2小时", "100"},
			{"全程陪诊", "陪同就诊全部流程，代取检查报告", "200"},
			{"专家陪诊", "协助预约专家号并陪同就诊，解读医嘱", "300"},
			{"住院陪护", "住院期间日间陪护，协助办理出入院手续", "500"}};
	static final int VERSION_CODE = 2;
	static final String VERSION_NAME = "1.1";
	static final int PAGE_SIZE = 10;

	static class Hospital {
		int id, area, rank;
		String name, alias, address, tel, website, img;
		List<String[]> depts = new ArrayList<String[]>();
	}

	static class Doctor {
		int id, title;
		Hospital hospital;
		String[] dept;
		String name, photo;
		List<Slot> slots = new ArrayList<Slot>();

		int fee() {
			return FEES[title];
		}
	}

	static class Slot {
		int id, dayTime, weekDay, status, quota, total;
		String date;
		Doctor doctor;

		String statusName() {
			return status != 0 ? "停诊" : quota > 0 ? "可约" : "约满";
		}
	}

	static class Inst {
		int id, area;
		String name, address, tel, website, img;
	}

	final List<Hospital> hospitals = new ArrayList<Hospital>();
	final List<Doctor> doctors = new ArrayList<Doctor>();
	final Map<Integer, Slot> slots = new LinkedHashMap<Integer, Slot>();
	final List<List<Inst>> insts = new ArrayList<List<Inst>>();
	final byte[] apk;

	StubData() {
		LocalDate today = LocalDate.now();
		for (int a = 1; a < AREAS.length; a++) {
			for (int k = 0; k < HOSPITAL_KINDS.length; k++) {
				Hospital h = new Hospital();
				h.id = hospitals.size() + 1;
				h.area = a;
				h.rank = 1 + (a + k) % 4;
				h.name = AREAS[a] + HOSPITAL_KINDS[k];
				h.alias = shortArea(a) + ALIASES[k];
				h.address = "上海市" + AREAS[a] + ROADS[(a + k) % ROADS.length] + (k * 100 + a * 7 + 1) + "号";
				// switchboard and emergency line
				h.tel = String.format("021-6%03d%04d,021-6%03d%04d", a * 10 + k, h.id * 37, a * 10 + k, h.id * 37 + 1);
				h.website = "www.hospital" + h.id + ".example";
				h.img = "hospital" + h.id + ".png";
				for (int i = 0; i < LV2.length; i++) {
					if ((h.id + i) % 3 != 0) {
						h.depts.add(LV2[i]);
					}
				}
				hospitals.add(h);
				for (String[] dept : h.depts) {
					for (int n = 0; n < 2; n++) {
						addDoctor(h, dept, today);
					}
				}
			}
		}
		insts.add(null);
		for (int kind = 1; kind < INST_KINDS.length; kind++) {
			List<Inst> list = new ArrayList<Inst>();
			for (int a = 1; a < AREAS.length; a++) {
				// no pension (kind 3) in the city centre (黄浦区, 徐汇区)
				int count = kind == 3 && a <= 2 ? 0 : 3 + (a * 5 + kind * 7) % 14;
				for (int i = 0; i < count; i++) {
					Inst inst = new Inst();
					inst.id = kind * 10000 + list.size() + 1;
					inst.area = a;
					inst.name = shortArea(a) + BRANDS[i % BRANDS.length] + INST_KINDS[kind]
							+ (i < BRANDS.length ? "" : "(" + (i / BRANDS.length + 1) + "店)");
					inst.address = "上海市" + AREAS[a] + ROADS[(i + kind) % ROADS.length] + (i * 12 + kind * 3 + 5) + "号";
					inst.tel = String.format("021-5%03d%04d", a * 10 + kind, i * 91 + 11);
					inst.website = "www.inst" + inst.id + ".example";
					inst.img = "inst" + inst.id + ".png";
					list.add(inst);
				}
			}
			insts.add(list);
		}
		apk = zip("version.txt", VERSION_NAME);
	}

	private void addDoctor(Hospital h, String[] dept, LocalDate today) {
		Doctor d = new Doctor();
		d.id = doctors.size() + 1;
		d.title = d.id % TITLES.length;
		d.hospital = h;
		d.dept = dept;
		d.name = SURNAMES[d.id % SURNAMES.length] + GIVEN[(d.id / SURNAMES.length + d.id % SURNAMES.length) % GIVEN.length];
		d.photo = "doctor" + d.id + ".png";
		// a week of slots from tomorrow; some closed (停诊), some already full (约满)
		for (int day = 1; day <= 7; day++) {
			for (int dayTime = 1; dayTime <= 2; dayTime++) {
				if ((d.id + day + dayTime * 3) % 4 != 0) {
					continue;
				}
				Slot s = new Slot();
				s.id = d.id * 100 + day * 2 + dayTime;
				s.doctor = d;
				s.dayTime = dayTime;
				LocalDate date = today.plusDays(day);
				s.date = date.toString();
				s.weekDay = date.getDayOfWeek().getValue();
				s.status = (d.id + day) % 11 == 0 ? 1 : 0;
				s.total = 4 + (d.id + day) % 5;
				s.quota = (d.id * 3 + day) % 7 == 0 ? 0 : s.total;
				d.slots.add(s);
				slots.put(s.id, s);
			}
		}
		doctors.add(d);
	}

	static String shortArea(int area) {
		String name = AREAS[area];
		return name.substring(0, name.length() - (name.endsWith("新区") ? 2 : 1));
	}

	Hospital hospital(int id) {
		return id > 0 && id <= hospitals.size() ? hospitals.get(id - 1) : null;
	}

	Doctor doctor(int id) {
		return id > 0 && id <= doctors.size() ? doctors.get(id - 1) : null;
	}

	static String lv1Name(String id) {
		for (String[] d : LV1) {
			if (d[0].equals(id)) {
				return d[1];
			}
		}
		return "";
	}

	static String place(Slot s) {
		return s.doctor.hospital.name + "门诊" + s.doctor.dept[1] + "楼" + lv1Name(s.doctor.dept[1]) + "候诊区";
	}

	static String takeNumTime(Slot s) {
		return s.dayTime == 1 ? "07:30-09:30" : "12:30-14:00";
	}

	static String diagnoseType(Doctor d) {
		return d.title < 2 ? "专家门诊" : "普通门诊";
	}

	/** A plain square PNG whose colour follows the picture path. */
	static byte[] png(String path) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x808080 | (path.hashCode() & 0x7f7f7f)));
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static byte[] zip(String name, String text) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(out);
			zip.putNextEntry(new ZipEntry(name));
			zip.write(text.getBytes("UTF-8"));
			zip.closeEntry();
			zip.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
