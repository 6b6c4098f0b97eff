/* Plain stand-in for the small DOM library the guideline pages load (not the library itself): $(fn) and
   $(document).ready(fn) run fn once the page has loaded; $('#id') / $('tag') wrap the matching elements, with
   css(name, value), show() and hide(). */
(function (window, document) {
	function Wrapped(elements) {
		this.elements = elements;
	}
	Wrapped.prototype.ready = function (fn) {
		if (document.readyState === 'loading') {
			document.addEventListener('DOMContentLoaded', fn);
		} else {
			fn();
		}
		return this;
	};
	Wrapped.prototype.css = function (name, value) {
		for (var i = 0; i < this.elements.length; i++) {
			this.elements[i].style[name] = value;
		}
		return this;
	};
	Wrapped.prototype.show = function () {
		return this.css('display', '');
	};
	Wrapped.prototype.hide = function () {
		return this.css('display', 'none');
	};
	window.$ = function (selector) {
		if (typeof selector === 'function') {
			return new Wrapped([]).ready(selector);
		}
		if (selector === document || selector === window) {
			return new Wrapped([document]);
		}
		return new Wrapped(Array.prototype.slice.call(document.querySelectorAll(selector)));
	};
})(window, document);
