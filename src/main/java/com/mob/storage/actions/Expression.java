/*
 * Builds a flat token list for WHERE conditions and UPDATE assignments. A static field or value
 * call starts the list, and each public Operator field appends its token plus the next operand to
 * the same Expression, returning it for further chaining. toString joins the tokens with spaces in
 * call order and adds no brackets or precedence. Because the operators change the Expression they
 * belong to, one Expression used in two places carries every token appended through either.
 */
package com.mob.storage.actions;

import com.mob.storage.types.Array;
import com.mob.storage.types.Bool;
import com.mob.storage.types.DataType;
import com.mob.storage.types.Function;
import com.mob.storage.types.Text;
import com.mob.storage.types.Time;
import com.mob.tools.network.KVPair;
import com.mob.tools.proguard.PublicMemberKeeper;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class Expression implements PublicMemberKeeper {
	/**
	 * Mixed list of plain Strings (field names and operator tokens) and DataType operands, in the
	 * order they were added.
	 */
	private ArrayList<Object> tokens;
	
	private Expression() {
		tokens = new ArrayList<Object>();
	}
	
	public static Expression field(String field) {
		Expression exp = new Expression();
		exp.tokens.add(field);
		return exp;
	}
	
	public static Expression value(DataType value) {
		Expression exp = new Expression();
		exp.tokens.add(value);
		return exp;
	}
	
	public static Expression value(Number value) {
		// The parameter is java.lang.Number; the storage type is written with its full name
		// because the two names clash.
		return value(com.mob.storage.types.Number.valueOf(value));
	}
	
	public static Expression value(boolean value) {
		return value(Bool.valueOf(value));
	}
	
	public static Expression value(String value) {
		return value(Text.valueOf(value));
	}
	
	public static Expression value(Date value) {
		return value(Time.valueOf(value));
	}
	
	/**
	 * The varargs overloads wrap all values into one Array operand, not into several tokens.
	 */
	public static Expression value(Number... value) {
		return value(Array.valueOf(value));
	}
	
	public static Expression value(boolean... value) {
		return value(Array.valueOf(value));
	}
	
	public static Expression value(String... value) {
		return value(Array.valueOf(value));
	}
	
	public static Expression value(Date... value) {
		return value(Array.valueOf(value));
	}
	
	public static Expression value(Map<String, ?> value) {
		return value(com.mob.storage.types.Map.valueOf(value));
	}
	
	public static Expression value(KVPair<?>... value) {
		return value(com.mob.storage.types.Map.valueOf(value));
	}
	
	/**
	 * For example field("a").eq.field("b").and.field("c") builds the tokens a, =, b, AND, c and
	 * renders "a = b AND c".
	 */
	public final Operator eq = new Operator(this, "=");
	public final Operator neq = new Operator(this, "!=");
	public final Operator st = new Operator(this, "<");
	public final Operator lt = new Operator(this, ">");
	public final Operator ste = new Operator(this, "<=");
	public final Operator lte = new Operator(this, ">=");
	public final Operator and = new Operator(this, "AND");
	public final Operator or = new Operator(this, "OR");
	public final Operator not = new Operator(this, "NOT");
	public final Operator add = new Operator(this, "+");
	public final Operator mns = new Operator(this, "-");
	public final Operator mtp = new Operator(this, "*");
	public final Operator dvd = new Operator(this, "/");
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Plain String tokens never reach the DataType branch, so field names and operators are
		// written unquoted.
		for (Object o : tokens) {
			if (sb.length() > 0) {
				sb.append(" ");
			}
			// functions are written as is, other string values are quoted
			if (o instanceof DataType) {
				if (o instanceof Function) {
					o = ((Function) o).value();
				} else {
					Object v = ((DataType) o).value();
					if (v instanceof String) {
						// Inner single quotes are doubled, so it's becomes 'it''s'.
						v = quote((String) v);
					}
					o = v;
				}
			}
			sb.append(o);
		}
		return sb.toString();
	}
	
	private static String quote(String value) {
		return "'" + value.replace("'", "''") + "'";
	}
	
	/**
	 * Its constructor is private, so Operators exist only as the fields of an Expression and
	 * always append to that Expression.
	 */
	public static class Operator {
		private Expression exp;
		private String token;
		
		private Operator(Expression exp, String token) {
			this.exp = exp;
			this.token = token;
		}
		
		public Expression field(String field) {
			exp.tokens.add(token);
			exp.tokens.add(field);
			return exp;
		}
		
		public Expression value(DataType value) {
			exp.tokens.add(token);
			exp.tokens.add(value);
			return exp;
		}
		
		public Expression value(Number value) {
			return value(com.mob.storage.types.Number.valueOf(value));
		}
		
		public Expression value(boolean value) {
			return value(Bool.valueOf(value));
		}
		
		public Expression value(String value) {
			return value(Text.valueOf(value));
		}
		
		public Expression value(Date value) {
			return value(Time.valueOf(value));
		}
		
		public Expression value(Number... value) {
			return value(Array.valueOf(value));
		}
		
		public Expression value(boolean... value) {
			return value(Array.valueOf(value));
		}
		
		public Expression value(String... value) {
			return value(Array.valueOf(value));
		}
		
		public Expression value(Date... value) {
			return value(Array.valueOf(value));
		}
		
		public Expression value(Map<String, ?> value) {
			return value(com.mob.storage.types.Map.valueOf(value));
		}
		
		public Expression value(KVPair<?>... value) {
			return value(com.mob.storage.types.Map.valueOf(value));
		}
	}

}
