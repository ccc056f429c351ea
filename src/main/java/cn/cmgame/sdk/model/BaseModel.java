package cn.cmgame.sdk.model;

import cn.cmgame.sdk.element.ElementFactory;
import cn.cmgame.sdk.element.ElementType;
import cn.cmgame.sdk.handler.IntHandler;
import cn.cmgame.sdk.handler.StringHandler;

/**
 * Root of every model object (entity and element classes extend it).
 */
public class BaseModel {

	/** Describes the plain server reply: <response><status/><message/></response>. */
	public static ElementType createDefinition() {
		ElementType type = new ElementType(Response.class, "response") {
			@Override
			public ElementFactory createElement() {
				return new Response();
			}
		};
		type.getFields().put("status", new IntHandler() {
			@Override
			public void set(ElementFactory element, int value) {
				((Response) element).setStatus(value);
			}

			@Override
			public int get(ElementFactory element) {
				return ((Response) element).getStatus();
			}
		});
		type.getFields().put("message", new StringHandler() {
			@Override
			public void set(ElementFactory element, String value) {
				((Response) element).setMessage(value);
			}

			@Override
			public String get(ElementFactory element) {
				return ((Response) element).getMessage();
			}
		});
		return type;
	}
}
