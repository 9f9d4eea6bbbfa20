// Stand-in for PolyScope's HTML view of a node: reads the node's HTML, binds each @Div/@Label/@Input/@Select field
// to the component of its id, and hands the user's actions to the annotated handler methods on the AWT event thread.
package polyscope;

import com.ur.urcap.api.ui.annotation.Div;
import com.ur.urcap.api.ui.annotation.Input;
import com.ur.urcap.api.ui.annotation.Label;
import com.ur.urcap.api.ui.annotation.Select;
import com.ur.urcap.api.ui.component.InputEvent;
import com.ur.urcap.api.ui.component.SelectEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class View {
	private static final Pattern TAG = Pattern.compile("<(/?)(div|label|input|select)\\b([^>]*)>");
	private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	final Object contribution;
	final List<Component> components = new ArrayList<Component>();
	/** the annotated ids that the HTML lacks, or has as another kind of element */
	final List<String> missing = new ArrayList<String>();

	View(Object contribution, InputStream html) throws IOException, IllegalAccessException {
		this.contribution = contribution;
		parse(html);
		for (Field field : fields()) {
			String id = idOf(field);
			Component component = id == null ? null : find(id, kindOf(field));
			if (id == null) {
				continue;
			} else if (component == null) {
				missing.add(id);
			} else {
				field.setAccessible(true);
				field.set(contribution, component);
			}
		}
	}

	private void parse(InputStream html) throws IOException {
		if (html == null) {
			throw new IOException("no HTML view");
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = html.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		html.close();
		Deque<Component> divs = new ArrayDeque<Component>();
		Map<String, List<Component>> groups = new LinkedHashMap<String, List<Component>>();
		Matcher tag = TAG.matcher(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
		while (tag.find()) {
			if (!tag.group(1).isEmpty()) {
				if (tag.group(2).equals("div")) {
					divs.pop();
				}
				continue;
			}
			Map<String, String> attributes = new LinkedHashMap<String, String>();
			for (Matcher a = ATTRIBUTE.matcher(tag.group(3)); a.find();) {
				attributes.put(a.group(1), a.group(2));
			}
			String kind = tag.group(2).equals("input") ? attributes.get("type") : tag.group(2);
			Component component = new Component(attributes.get("id"), kind, attributes.get("name"), attributes.get("value"), divs.peek());
			components.add(component);
			if (kind.equals("div")) {
				divs.push(component);
			} else if (kind.equals("radio")) {
				List<Component> group = groups.get(component.name);
				if (group == null) {
					group = new ArrayList<Component>();
					groups.put(component.name, group);
				}
				group.add(component);
				component.group = group;
			}
		}
	}

	private List<Field> fields() {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = contribution.getClass(); c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				fields.add(field);
			}
		}
		return fields;
	}

	private static String idOf(java.lang.reflect.AnnotatedElement element) {
		if (element.getAnnotation(Div.class) != null) {
			return element.getAnnotation(Div.class).id();
		} else if (element.getAnnotation(Label.class) != null) {
			return element.getAnnotation(Label.class).id();
		} else if (element.getAnnotation(Input.class) != null) {
			return element.getAnnotation(Input.class).id();
		} else if (element.getAnnotation(Select.class) != null) {
			return element.getAnnotation(Select.class).id();
		}
		return null;
	}

	/** The element kind that a field's component type binds to. */
	private static String kindOf(Field field) {
		String type = field.getType().getSimpleName();
		if (type.equals("DivComponent")) {
			return "div";
		} else if (type.equals("LabelComponent")) {
			return "label";
		} else if (type.equals("SelectDropDownList")) {
			return "select";
		} else if (type.equals("InputButton")) {
			return "button";
		} else if (type.equals("InputCheckBox")) {
			return "checkbox";
		} else if (type.equals("InputRadioButton")) {
			return "radio";
		}
		return "text";
	}

	private Component find(String id, String kind) {
		for (Component component : components) {
			if (id.equals(component.id) && kind.equals(component.kind)) {
				return component;
			}
		}
		return null;
	}

	/** The component a user acts on: an input or select before a div of the same id. */
	public Component component(String id) {
		Component div = null;
		for (Component component : components) {
			if (id.equals(component.id)) {
				if (!component.kind.equals("div")) {
					return component;
				}
				div = component;
			}
		}
		return div;
	}

	/** Calls the handler of an id with an input event. */
	void fire(String id, final InputEvent.EventType type) {
		call(id, Input.class, new InputEvent() {
			@Override
			public EventType getEventType() {
				return type;
			}
		});
	}

	/** Calls the handler of a drop-down list's id with a select event. */
	void fireSelect(String id) {
		call(id, Select.class, new SelectEvent() {
			@Override
			public EventType getEvent() {
				return EventType.ON_SELECT;
			}
		});
	}

	private void call(String id, Class<? extends java.lang.annotation.Annotation> annotation, Object event) {
		for (Class<?> c = contribution.getClass(); c != Object.class; c = c.getSuperclass()) {
			for (Method method : c.getDeclaredMethods()) {
				if (method.getAnnotation(annotation) != null && id.equals(idOf(method))) {
					try {
						method.setAccessible(true);
						method.invoke(contribution, event);
					} catch (java.lang.reflect.InvocationTargetException e) {
						System.out.println("[PolyScope] :: exception in the handler of " + id + ":");
						e.getCause().printStackTrace(System.out);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
	}
}
